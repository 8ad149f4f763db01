package br.com.cylazo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.ConstantesService
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import webservice.ServidorApi

/** Base of the app's tests: the web service replacement behind the JVM's HTTP proxy, nobody logged in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun servico() {
        val porta = ServidorApi.iniciar(0)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", porta.toString())
        ConstantesService.instance.usuario = Usuario()
        ConstantesService.instance.isLogged = false
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (a Volley answer comes from another thread). */
    fun esperar(condicao: () -> Boolean) {
        val fim = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            if (condicao()) return
            check(System.currentTimeMillis() < fim) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun proxima(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
}
