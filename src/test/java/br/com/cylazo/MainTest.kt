/*
 * Robolectric tests check MainActivity after a login. The bottom navigation either changes what
 * the web-view fragment shows or puts the stopwatch fragment in the container. The stopwatch
 * leaves paused time out of its count. The options submenu is filled from the service, with
 * training places and logout added at the end. Every test starts from abrirMain and reads its
 * results after the main looper is drained, either as the WebView's last loaded URL or as the next
 * started intent.
 */
package br.com.cylazo

import android.os.SystemClock
import android.view.View
import android.webkit.WebView
import android.widget.Chronometer
import br.com.cylazo.controllers.CronometroFragment
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.controllers.WebViewActivity
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.services.ConstantesService
import com.google.android.material.bottomnavigation.BottomNavigationView
import controllers.MainActivity
import controllers.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

class MainTest : AppTest() {
    /**
     * Idles first, so a load posted by a navigation change has happened before the URL is read.
     */
    private fun urlMostrada(main: MainActivity): String? {
        idle()
        return shadowOf(main.findViewById<WebView>(R.id.webViewFragment)).lastLoadedUrl
    }

    private fun navegar(main: MainActivity, item: Int) {
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = item
        idle()
    }

    @Test
    fun mainOpensOnTheHomePageAndTheBottomNavigationShowsEachScreen() {
        val main = abrirMain()
        // The athlete id 11 in this address is the one the login stored.
        val home = "http://www.coach-portal.example/novo/interface/home_app.php?emp=101&tecnicoto=1&app=2&atleta=11"
        assertEquals(home, urlMostrada(main))
        val constantes = ConstantesService.instance
        navegar(main, R.id.nav_planilhas)
        assertEquals(constantes.getPlanilhasUrlWebView(), urlMostrada(main))
        navegar(main, R.id.nav_provas)
        assertEquals(constantes.getCalendarioProvas(), urlMostrada(main))
        navegar(main, R.id.nav_ritmo)
        assertEquals(constantes.getRitmoUrlWebView(), urlMostrada(main))
        // Going back to the first tab reloads the home page rather than keeping the last page
        // shown.
        navegar(main, R.id.nav_meus_treinos)
        assertEquals(home, urlMostrada(main))
        navegar(main, R.id.nav_cronometro)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.mainContainer) is CronometroFragment)
    }

    @Test
    fun theStopwatchStartsPausesGoesOnAndZeroes() {
        val main = abrirMain()
        navegar(main, R.id.nav_cronometro)
        val cronometro = main.findViewById<Chronometer>(R.id.cronometro)
        // Clicks a button, lets the given number of seconds pass on the main looper and returns
        // the whole seconds shown, counted from the Chronometer base.
        fun clicar(id: Int, segundos: Long): Long {
            main.findViewById<View>(id).performClick()
            shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(segundos))
            return (SystemClock.elapsedRealtime() - cronometro.base) / 1000
        }
        assertEquals(5, clicar(R.id.cronometroIniciar, 5))
        clicar(R.id.cronometroPausar, 3)
        // 5 s running, then 3 s paused, then 2 s running again give 7, so resuming moves the base
        // forward by the paused time.
        assertEquals(7, clicar(R.id.cronometroIniciar, 2))
        assertEquals(0, clicar(R.id.cronometroZerar, 0))
    }

    @Test
    fun theOptionsMenuListsTheServiceItemsThenTrainingPlacesAndLogout() {
        val main = abrirMain()
        val menu = menu(main).findItem(R.id.menu).subMenu!!
        // The submenu is filled once the service answers, and the appearance of the logout item
        // 1110 marks that moment.
        esperar { menu.findItem(1110) }
        // The service's items come first and the two fixed entries follow, so logout is last.
        assertEquals(listOf("Agenda de Treinos", "Quem Somos", "Fale com o Treinador", "Locais de Treino", "Logout"),
            (0 until menu.size()).map { menu.getItem(it).title.toString() })

        menu.performIdentifierAction(3, 0)
        val pagina = proxima(main)!!
        assertEquals(WebViewActivity::class.java.name, pagina.component!!.className)
        assertEquals("http://www.painel-web.example/novo/interface/mensagemtreinador.php" to "Fale com o Treinador",
            pagina.getStringExtra("url") to pagina.getStringExtra("titulo"))
        menu.performIdentifierAction(1115, 0)
        assertEquals("9453", proxima(main)!!.getStringExtra("pagina"))
        menu.performIdentifierAction(1112, 0)
        assertEquals(MainFragmentActivity::class.java.name, proxima(main)!!.component!!.className)

        // Logout deletes the stored athlete, clears the in-memory e-mail, opens login and finishes
        // MainActivity so that back cannot return to it.
        menu.performIdentifierAction(1110, 0)
        assertEquals(LoginActivity::class.java.name, proxima(main)!!.component!!.className)
        assertNull(UsuarioSQLite(main).findLast())
        assertEquals("", ConstantesService.instance.usuario.email)
        assertTrue(main.isFinishing)
    }

    @Test
    fun whenTheServiceRefusesTheMenuOnlyLogoutIsOffered() {
        val main = abrirMain()
        val menu = menu(main).findItem(R.id.menu).subMenu!!
        esperar { menu.findItem(1110) }
        // Changing the key makes the service refuse the next menu request; the reload set off by
        // navigating then leaves logout as the only item.
        ConstantesService.instance.usuario.key = "outra"
        navegar(main, R.id.nav_provas)
        esperar { menu.findItem(1110) }
        assertEquals(1, menu.size())
    }

    @Test
    fun anyOtherNavigationItemShowsTheTrainingOfTheDay() {
        val main = abrirMain()
        // R.id.menu is not a bottom-navigation item, so it falls through to the default branch.
        main.onNavigationItemSelected(RoboMenuItem(R.id.menu))
        val hoje = Date()
        fun f(p: String) = SimpleDateFormat(p).format(hoje)
        // The date parts come from today, so the expected URL is rebuilt here with the same
        // patterns.
        assertEquals("http://www.painel-web.example/novo/interface/treinoDia.php?dia=${f("dd")}&mes=${f("MM")}&ano=${f("yyyy")}" +
                "&emp=101&key=cz7k2m9q&atleta=11&app=2&tecnicoto=1", urlMostrada(main))
    }
}
