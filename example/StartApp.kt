// Starts the app in Robolectric, its host here: the web service replacement on 127.0.0.1 behind
// the JVM's HTTP proxy, then the launcher SplashActivity; when the splash hands on, the host starts
// the screen it asked for and this prints which screen is showing.
// Run: mvn -q test -Dtest=StartApp
package example

import android.os.Looper
import controllers.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import webservice.ServidorApi
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        // Whatever port the replacement answers with is the one the proxy points at.
        val porta = ServidorApi.iniciar(0)
        // Plain http requests from the app now go through this proxy, so they reach the
        // replacement.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", porta.toString())
        println("web service replacement on 127.0.0.1:$porta")

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        println("showing: ${splash.javaClass.name}")
        // Advances the main looper's clock by 2.5 s, so the splash's delayed hand-on runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        val proxima = shadowOf(splash).nextStartedActivity
        // Fails if the splash started nothing; otherwise builds the screen it asked for, with that
        // intent's extras.
        val tela = Robolectric.buildActivity(Class.forName(proxima.component!!.className).asSubclass(android.app.Activity::class.java), proxima).setup().get()
        println("showing: ${tela.javaClass.name}")
    }
}
