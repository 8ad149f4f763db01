/*
 * A Robolectric test checks that SplashActivity sets the group values in ConstantesService and,
 * after a delay, opens login with its own extras turned into strings and then finishes.
 */
package br.com.cylazo

import android.content.Intent
import br.com.cylazo.services.ConstantesService
import controllers.SplashActivity
import controllers.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SplashTest : AppTest() {
    @Test
    fun splashSetsTheGroupAndOpensLoginWithItsExtrasAsStrings() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java,
            Intent().putExtra("id", 7).putExtra("title", "Treino")).setup().get()
        assertEquals("101", ConstantesService.instance.emp)
        assertEquals("cz7k2m9q", ConstantesService.instance.key)
        assertEquals("http://www.painel-web.example/novo/interface/cadastro.php?tecnicoto=1&emp=101", ConstantesService.instance.paginaCadastro)

        // Nothing has started at 2.4 s but login has started by 2.5 s, which brackets the splash
        // delay.
        shadowOf(splash.mainLooper).idleFor(Duration.ofMillis(2400))
        assertNull(proxima(splash))
        shadowOf(splash.mainLooper).idleFor(Duration.ofMillis(100))
        val login = proxima(splash)!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // The int extra 7 arrives as the string "7".
        assertEquals("7", login.getStringExtra("id"))
        assertEquals("Treino", login.getStringExtra("title"))
        assertEquals(true, splash.isFinishing)
    }
}
