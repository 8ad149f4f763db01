/*
 * Robolectric tests drive the login screen through its whole path: field checks, a refused and an
 * accepted password, automatic login from a stored athlete, a Gympass token dialog, the sign-up,
 * about-us, training-places and password-recovery links, and push-token upload. Each test starts
 * activities through the shared AppTest helpers. Results are read from toasts, the next started
 * intent, ConstantesService.instance, the UsuarioSQLite store and the ServidorApi maps. Answers
 * from the service arrive later, so checks on them go through esperar, while local checks read
 * state right after the click.
 */
package br.com.cylazo

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import br.com.cylazo.controllers.Auth.RecuperarSenhaActivity
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.controllers.WebViewActivity
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.MyFirebaseInstaceIDService
import br.com.cylazo.services.MyFirebaseMessagingService
import com.google.firebase.iid.FirebaseInstanceId
import controllers.MainActivity
import controllers.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import webservice.ServidorApi

class LoginTest : AppTest() {
    /**
     * Looked up on each call so the tests can check whether the button was enabled again after a
     * refused login.
     */
    private fun botaoEntrar(login: LoginActivity) = login.findViewById<View>(R.id.login_btn_entrar)

    @Test
    fun loginChecksTheFieldsRefusesAWrongPasswordAndEntersWithTheRightOne() {
        // The "title" extra is set here so the end of the test can check that login passes it on
        // to MainActivity.
        val login = iniciar(Intent().putExtra("title", "Aviso"))
        entrar(login, "", "")
        assertEquals("Informe o seu Login", toast())
        // A password of a single space is still refused, so the blank check ignores whitespace.
        entrar(login, "ana@corrida.example", " ")
        assertEquals("Informe a sua Senha", toast())

        entrar(login, "ana@corrida.example", "errada")
        esperar { toast() == "Email/Senha inválidos" }
        // After a refusal the button is enabled again and nothing is marked logged in, so the
        // athlete can retry at once.
        assertTrue(botaoEntrar(login).isEnabled)
        assertFalse(ConstantesService.instance.isLogged)

        entrar(login, "ana@corrida.example", "ana123")
        val main = esperar { proxima(login) }
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("Aviso", main.getStringExtra("title"))
        assertTrue(ConstantesService.instance.isLogged)
        assertEquals("Ana Lima", ConstantesService.instance.usuario.nome)
        // Only a successful login writes the athlete to SQLite, and the stored row holds the
        // service's id "11" together with the typed password.
        val salvo = UsuarioSQLite(login).findLast()!!
        assertEquals("11" to "ana123", salvo.id to salvo.senha)
    }

    @Test
    fun aSavedAthleteLogsInByItselfOnResume() {
        // Storing an athlete before the screen starts is what sets off the automatic login; no
        // button is pressed in this test.
        val salvo = Usuario().apply { email = "ana@corrida.example"; senha = "ana123" }
        UsuarioSQLite(RuntimeEnvironment.getApplication()).add(salvo)
        val login = iniciar()
        assertEquals("ana@corrida.example", login.findViewById<EditText>(R.id.login_input_email).text.toString())
        assertEquals(MainActivity::class.java.name, esperar { proxima(login) }.component!!.className)
    }

    /**
     * Types the token into the newest AlertDialog, confirms it, drains the looper and returns that
     * dialog, so the caller can tell whether a new one replaced it.
     */
    private fun dialogoGympass(token: String): AlertDialog {
        val dialogo = ShadowDialog.getLatestDialog() as AlertDialog
        dialogo.findViewById<EditText>(R.id.login_token)!!.setText(token)
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        return dialogo
    }

    @Test
    fun gympassAsksForTheTokenAndEntersOnlyWhenTheServiceTakesIt() {
        // This account is answered with a Gympass token request instead of a direct login.
        val recusado = iniciar()
        entrar(recusado, "bruno@corrida.example", "bruno123")
        esperar { ShadowDialog.getLatestDialog() is AlertDialog }
        // Cancelling the token dialog must leave the screen usable, so the button is checked right
        // after.
        ShadowDialog.getLatestDialog().cancel()
        idle()
        assertTrue(botaoEntrar(recusado).isEnabled)
        entrar(recusado, "bruno@corrida.example", "bruno123")
        esperar { ShadowDialog.getLatestDialog().isShowing }
        val primeiro = dialogoGympass("")
        assertEquals("Token obrigatório", toast())
        // An empty token is rejected locally with a toast, and a new dialog is shown rather than
        // the one just confirmed.
        assertTrue(ShadowDialog.getLatestDialog() !== primeiro)
        dialogoGympass("GP-0000")
        esperar { toast() == "Token Gympass inválido" }
        assertTrue(botaoEntrar(recusado).isEnabled)
        assertFalse(ConstantesService.instance.isLogged)

        // A fresh activity is used for the accepted case, so nothing left over from the refused
        // attempts can affect it.
        val aceito = iniciar()
        entrar(aceito, "bruno@corrida.example", "bruno123")
        esperar { ShadowDialog.getLatestDialog().isShowing }
        dialogoGympass("GP-4321")
        assertEquals(MainActivity::class.java.name, esperar { proxima(aceito) }.component!!.className)
        // The accepted token is kept with the saved athlete.
        assertEquals("GP-4321", UsuarioSQLite(aceito).findLast()!!.token_gympass)
    }

    @Test
    fun signUpAboutUsAndTrainingPlacesOpenTheirScreens() {
        val login = iniciar()
        login.findViewById<View>(R.id.loginCadastrarButton).performClick()
        val cadastro = proxima(login)!!
        assertEquals(WebViewActivity::class.java.name, cadastro.component!!.className)
        assertEquals(ConstantesService.instance.paginaCadastro, cadastro.getStringExtra("url"))

        // Item 1112 is found in the options menu by its title and then fired; its WebView must
        // load the page built from the group's emp and key values.
        val menu = menu(login)
        assertEquals("Sobre nós", menu.findItem(1112).title)
        menu.performIdentifierAction(1112, 0)
        val sobre = Robolectric.buildActivity(WebViewActivity::class.java, proxima(login)).setup().get()
        assertEquals("http://www.servidor-api.example/webservice/app_show_pagina.php?emp=101&key=cz7k2m9q&pagina=9454",
            shadowOf(sobre.findViewById<android.webkit.WebView>(R.id.webView)).lastLoadedUrl)

        // Training places open a MainFragmentActivity, which is told which screen to show through
        // the "nome_tela" extra.
        login.findViewById<View>(R.id.loginLocaisTreino).performClick()
        val locais = proxima(login)!!
        assertEquals(MainFragmentActivity::class.java.name, locais.component!!.className)
        assertEquals("Locais de Treino", locais.getStringExtra("nome_tela"))
    }

    @Test
    fun passwordRecoverySendsTheEmailAndShowsTheAnswer() {
        val login = iniciar()
        login.findViewById<View>(R.id.loginRecuperarSenhaButton).performClick()
        val recuperar = Robolectric.buildActivity(RecuperarSenhaActivity::class.java, proxima(login)).setup().get()
        recuperar.findViewById<View>(R.id.recuperarSenhaButton).performClick()
        // An empty e-mail field is caught before any request is made, so the toast is checked
        // without waiting.
        assertEquals("Informe o seu e-mail", toast())
        recuperar.findViewById<EditText>(R.id.recuperarSenhaEmail).setText("ana@corrida.example")
        recuperar.findViewById<View>(R.id.recuperarSenhaButton).performClick()
        esperar { toast() == "Sua senha foi enviada para ana@corrida.example" }
    }

    @Test
    fun aNewPushTokenIsSentOnlyForALoggedInAthlete() {
        val mensagens = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // Sent while nobody is logged in; the last assertion of the block proves this token never
        // reached ServidorApi.registro.
        mensagens.onNewToken("token-sem-login")

        ConstantesService.instance.usuario = Usuario().apply { email = "ana@corrida.example"; senha = "ana123" }
        ConstantesService.instance.isLogged = true
        mensagens.onNewToken("token-novo")
        // Once an athlete is logged in, a new token is stored on the local athlete and sent to the
        // server under the athlete's e-mail.
        esperar { UsuarioSQLite(mensagens).findLast()?.token_push == "token-novo" }
        assertEquals("token-novo", ServidorApi.tokensPush["ana@corrida.example"])
        assertFalse(ServidorApi.registro.any { it.contains("token-sem-login") })

        // A refresh through the instance-ID service takes FirebaseInstanceId's current token and
        // follows the same save-and-send path.
        Robolectric.setupService(MyFirebaseInstaceIDService::class.java).onTokenRefresh()
        val token = FirebaseInstanceId.getInstance().token
        esperar { UsuarioSQLite(mensagens).findLast()?.token_push == token }
        assertEquals(token, ServidorApi.tokensPush["ana@corrida.example"])
    }
}
