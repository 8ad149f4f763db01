/*
 * Robolectric tests follow a push message from MyFirebaseMessagingService into the
 * NotificacaoSQLite store, into the system notification and on to the screens that show it. A
 * tapped notification opens SplashActivity, the stored athlete logs in by itself, and MainActivity
 * then goes on to VerNotificaoActivity or to the pushed link. Other tests cover the unread badge
 * in MainActivity's menu, the notification list with its shortened rows and read marks, deleting
 * from the detail screen, and the HTML message screen. The banco property builds a new
 * NotificacaoSQLite on every read, so each check sees what is stored at that moment.
 */
package br.com.cylazo

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.cylazo.controllers.MeusTreinos.VerMensagemActivity
import br.com.cylazo.controllers.NotificacoesActivity
import br.com.cylazo.controllers.VerNotificaoActivity
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Notificacao
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import controllers.MainActivity
import controllers.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.GregorianCalendar

class NotificacoesTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val banco get() = NotificacaoSQLite(app)

    private fun receber(dados: Map<String, String>) {
        // GregorianCalendar counts months from zero, so the 2 here is the third month; the stored
        // date of every received push is formatted from this send time.
        val enviada = GregorianCalendar(2026, 2, 5, 10, 0).timeInMillis
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage("fcm", dados, enviada))
    }

    /** A push received, then its system notification tapped: Splash, automatic login, then MainActivity. */
    private fun tocarNotificacao(dados: Map<String, String>): MainActivity {
        // An athlete stored in SQLite lets the login started by the tap sign in without typing.
        UsuarioSQLite(app).add(Usuario().apply { email = "ana@corrida.example"; senha = "ana123" })
        receber(dados)
        val gerenciador = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Exactly one notification must exist, and the saved intent of its PendingIntent is what a
        // tap would launch.
        val toque = shadowOf(shadowOf(gerenciador).allNotifications.single().contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, toque.component!!.className)
        val login = iniciar(toque)
        // Login's next intent is built into a real MainActivity so that MainActivity's own
        // forwarding can be checked.
        return Robolectric.buildActivity(MainActivity::class.java, esperar { proxima(login) }).setup().get()
    }

    @Test
    fun aPushIsStoredUnreadAndItsNotificationEndsInTheNotificationScreen() {
        val main = tocarNotificacao(mapOf("title" to "Treino extra", "body" to "Sábado às 7h"))
        val salva = banco.getAll().single()
        // The title, the body and the send day are kept, and the entry starts unread.
        assertEquals(listOf("Treino extra", "Sábado às 7h", "05/03/2026", false), listOf(salva.titulo, salva.mensagem, salva.data, salva.lido))

        val ver = proxima(main)!!
        assertEquals(VerNotificaoActivity::class.java.name, ver.component!!.className)
        // The id travels here as a string extra, while the list screen passes it as an int.
        assertEquals(listOf("Treino extra", "Sábado às 7h", salva.id.toString()),
            listOf(ver.getStringExtra("title"), ver.getStringExtra("message"), ver.getStringExtra("id")))
        // Building the detail screen is enough to mark the push as read.
        Robolectric.buildActivity(VerNotificaoActivity::class.java, ver).setup()
        assertEquals(0, banco.countNaoLidos())
    }

    @Test
    fun aPushWithALinkEndsOnTheLinksPage() {
        val main = tocarNotificacao(mapOf("title" to "Aviso", "link" to "www.painel-web.example/aviso"))
        // The stored message gains an http scheme, while the main web view loads the link exactly
        // as it was received.
        assertEquals("http://www.painel-web.example/aviso", banco.getAll().single().mensagem)
        idle()
        assertEquals("www.painel-web.example/aviso", shadowOf(main.findViewById<WebView>(R.id.webViewFragment)).lastLoadedUrl)
    }

    @Test
    fun theBadgeCountsUnreadPushesWhileShownAndOpensTheList() {
        val controle = controleMain()
        val main = controle.get()
        val icone = menu(main).findItem(R.id.pushs).actionView!!
        val conta = icone.findViewById<TextView>(R.id.txtCount)
        // With no unread pushes the counter is hidden.
        assertEquals(View.GONE, conta.visibility)
        receber(mapOf("title" to "Novo treino"))
        idle()
        assertEquals(View.VISIBLE to "1", conta.visibility to conta.text.toString())
        // While the activity is paused the badge is not refreshed; resuming counts again from the
        // database and shows both pushes.
        controle.pause()
        receber(mapOf("title" to "Outro treino"))
        idle()
        assertEquals("1", conta.text.toString())
        controle.resume()
        assertEquals("2", conta.text.toString())
        icone.performClick()
        assertEquals(NotificacoesActivity::class.java.name, proxima(main)!!.component!!.className)
    }

    @Test
    fun eachNotificationOpensItsOwnPush() {
        receber(mapOf("title" to "Primeiro"))
        receber(mapOf("title" to "Segundo"))
        val gerenciador = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Two pushes give two notifications, each with its own title extra, so a tap opens the
        // matching push and not just the latest one.
        assertEquals(setOf("Primeiro", "Segundo"),
            shadowOf(gerenciador).allNotifications.map { shadowOf(it.contentIntent).savedIntent.getStringExtra("title") }.toSet())
    }

    @Test
    fun theListShowsEachNotificationAndItsScreenMarksReadAndDeletes() {
        // add returns the new row id, which is kept to compare with the id the list sends later.
        val longa = banco.add(Notificacao(0, "Convocação para a prova de domingo", "Concentração às 6h na tenda", "01/03/2026", false))
        banco.add(Notificacao(0, "Link", "http://www.painel-web.example/aviso", "02/03/2026", true))
        val lista = Robolectric.buildActivity(NotificacoesActivity::class.java).setup().get()
        fun item(posicao: Int) = lista.findViewById<RecyclerView>(R.id.notificacoesLista).findViewHolderForAdapterPosition(posicao)!!.itemView
        fun linha(posicao: Int, id: Int) = item(posicao).findViewById<TextView>(id)
        // The later entry comes first, a read row shows "Lido", and this entry's message, a URL,
        // is shown blank.
        assertEquals(listOf("Link", "", "Lido"), listOf(linha(0, R.id.push_title).text, linha(0, R.id.push_message).text, linha(0, R.id.push_lido).text).map { it.toString() })
        // Text longer than 20 characters is cut to its first 20 followed by "...", as the unread
        // entry's title and message show.
        assertEquals(listOf("Convocação para a pr...", "Concentração às 6h n...", ""),
            listOf(linha(1, R.id.push_title).text, linha(1, R.id.push_message).text, linha(1, R.id.push_lido).text).map { it.toString() })
        // Unread titles are bold; a read title may have no typeface set, which counts as style 0.
        assertEquals(Typeface.BOLD to Typeface.NORMAL, linha(1, R.id.push_title).typeface.style to (linha(0, R.id.push_title).typeface?.style ?: 0))

        item(1).performClick()
        val toque = proxima(lista)!!
        // The list passes the row id as an int extra.
        assertEquals(longa.toInt(), toque.getIntExtra("id", 0))
        val ver = Robolectric.buildActivity(VerNotificaoActivity::class.java, toque).setup().get()
        assertEquals(0, banco.countNaoLidos())
        // Delete asks for confirmation, and only the dialog's positive button removes the row.
        menu(ver).performIdentifierAction(R.id.deletarNotificacao, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("Link"), banco.getAll().map { it.titulo })

        // When opened with no id, the screen saves the push itself as a read entry.
        Robolectric.buildActivity(VerNotificaoActivity::class.java, Intent().putExtra("title", "Sem id").putExtra("message", "Oi")).setup()
        assertEquals(true, banco.getAll().first { it.titulo == "Sem id" }.lido)
    }

    @Test
    fun verMensagemShowsTheMessageAsHtmlUnderItsTitle() {
        val tela = Robolectric.buildActivity(VerMensagemActivity::class.java,
            Intent().putExtra("titulo", "Recado").putExtra("mensagem", "<b>100% #1</b>")).setup().get()
        assertEquals("Recado", tela.supportActionBar!!.title)
        // The HTML, with its % and # characters, reaches loadDataWithBaseURL unchanged.
        assertEquals("<b>100% #1</b>", shadowOf(tela.findViewById<WebView>(R.id.verMensagemWebView)).lastLoadDataWithBaseURL.data)
    }
}
