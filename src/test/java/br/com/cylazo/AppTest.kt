package br.com.cylazo

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.ConstantesService
import controllers.MainActivity
import controllers.SplashActivity
import controllers.auth.LoginActivity
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import webservice.ServidorApi
import java.time.Duration

/** Base of the app's tests: the web service replacement behind the JVM's HTTP proxy, nobody logged in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun servico() {
        // Each test starts a replacement and points the JVM's HTTP proxy at its port.
        val porta = ServidorApi.iniciar(0)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", porta.toString())
        // The shared ConstantesService instance is reset, so no login carries over into a test.
        ConstantesService.instance.usuario = Usuario()
        ConstantesService.instance.isLogged = false
        ConstantesService.instance.emp = ""
        ConstantesService.instance.key = ""
    }

    /** The app's start: SplashActivity, then the LoginActivity it hands on to. */
    fun iniciar(extras: Intent = Intent()): LoginActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, extras).setup().get()
        // 2.5 s of looper time passes the splash's delayed hand-on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
        return Robolectric.buildActivity(LoginActivity::class.java, proxima(splash)).setup().get()
    }

    fun entrar(login: LoginActivity, email: String, senha: String) {
        login.findViewById<EditText>(R.id.login_input_email).setText(email)
        login.findViewById<EditText>(R.id.login_input_senha).setText(senha)
        login.findViewById<View>(R.id.login_btn_entrar).performClick()
    }

    /** From the app's start, logged in as the athlete without Gympass. */
    fun abrirMain(): MainActivity = controleMain().get()

    fun controleMain(): ActivityController<MainActivity> {
        val login = iniciar()
        entrar(login, "ana@corrida.example", "ana123")
        // Login answers through Volley on another thread, so this waits until it starts
        // MainActivity.
        return Robolectric.buildActivity(MainActivity::class.java, esperar { proxima(login) }).setup()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds (a Volley answer comes from another thread). */
    fun <T> esperar(condicao: () -> T?): T {
        // Gives up after 5 s of wall time with IllegalStateException "timed out".
        val fim = System.currentTimeMillis() + 5000
        while (true) {
            idle()
            // Both null and false mean not yet. Any other value ends the wait and is returned.
            condicao()?.takeIf { it != false }?.let { return it }
            check(System.currentTimeMillis() < fim) { "timed out" }
            // Lets Volley's threads deliver before the next idle.
            Thread.sleep(20)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The action bar's options menu, as AppCompat builds it. */
    fun menu(activity: Activity): android.view.Menu {
        idle()
        // AppCompat puts the action bar's toolbar under the id action_bar.
        return activity.findViewById<androidx.appcompat.widget.Toolbar>(androidx.appcompat.R.id.action_bar).menu
    }

    /**
     * nextStartedActivity consumes the intent, so a second call gives the next one, or null.
     */
    fun proxima(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
}
