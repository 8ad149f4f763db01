/*
 * Handles incoming FCM messages. Each one is stored as a Notificacao, announced to in-app
 * listeners by a local broadcast, and shown as a system notification that opens SplashActivity.
 * Title, body and link are read from the data map, with fallback text when a key is missing. A
 * link that is a valid web URL replaces the stored message text. onNewToken sends a new token
 * through the login request and refreshes the stored user on an "ok" reply.
 */
package br.com.cylazo.services

import android.content.Intent
import android.util.Log
import android.util.Patterns
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import br.com.cylazo.R
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.helpers.DateFormatHelper
import br.com.cylazo.models.Notificacao
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import controllers.SplashActivity
import org.json.JSONObject
import java.util.Calendar

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        println("intent-extra - onMessageReceived");
        Log.d("intent-extra","onMessageReceived")
        Log.d("From: ", remoteMessage.from.toString())
            showNotification(remoteMessage)
    }

    private fun showNotification(remoteMessage: RemoteMessage) {

        // A missing link becomes empty, which fails the URL check, so no link steps run.
        var link = remoteMessage.data["link"] ?: ""
        val title = remoteMessage.data["title"] ?: "Título"
        var message = remoteMessage.data["body"] ?: "Mensagem da Assessoria"

        Log.d("intent-extra-fcm3", "intent-extra - Firebase Titulo: $title")
        Log.d("intent-extra-fcm3", "intent-extra - Firebase Mensagem: $message")
        Log.d("intent-extra-fcm3", "intent-extra - Firebase link: $link")

        val cal = Calendar.getInstance()
        // sentTime is in milliseconds since the epoch, and it is stored only as a day, such as
        // "05/03/2024", through the dd/MM/yyyy format.
        cal.timeInMillis = remoteMessage.sentTime
        val formatter = DateFormatHelper()
        formatter.setDate(cal.time)

        val sql = NotificacaoSQLite(this)
        if(isValidUrl(link)) {
            message = if(!link.startsWith("http")){
                "http://$link"
            } else {
                link
            }
        }

        // The 0 is a placeholder. The id returned by the insert replaces it and also serves as the
        // system notification id, so each stored message gets its own notification and
        // PendingIntent.
        var notificacao = Notificacao(0, title, message, formatter.getFromFormat("dd/MM/yyyy"), false)
        val id = sql.add(notificacao)
        notificacao.id = id.toInt()

        val intent = Intent(this, SplashActivity::class.java)
        intent.putExtra("title", notificacao.titulo)
        intent.putExtra("message", notificacao.mensagem)
        intent.putExtra("id", notificacao.id)
        if(isValidUrl(link)) {
            intent.putExtra("link", link)
        }

        // The broadcast carries no extras, so receivers have to reload notifications from the
        // database.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("TO_PUSH_NOTIFICATION"))


        // Because the message is now a URL whenever the link is valid, NotificationService shows
        // such notifications with empty text.
        NotificationService.create(this, id.toInt(), intent, notificacao.titulo, notificacao.mensagem)

    }

    fun isValidUrl(url: String): Boolean = Patterns.WEB_URL.matcher(url).matches()

    override fun onNewToken(token: String) {
        System.out.println("TOKEN FCM: $token")
        sendToken(token)
    }

    private fun sendToken(fcm : String) {

        // Without a logged-in user the token is dropped and not kept for later.
        if (!ConstantesService.instance.isLogged) {
            return
        }

        val usuario = ConstantesService.instance.usuario
        usuario.token_push = fcm

        val url = ConstantesService.instance.getLoginUrl(usuario, getString(R.string.id_emp_treino_online), getString(R.string.key_emp_treino_online))
        val callback = object : ApiService.jsonCallBack() {
            override fun success(response: JSONObject) {
                if (response.getString("status").equals("ok", ignoreCase = true)) {

                    usuario.id = response.getInt("id").toString()
                    usuario.nome = response.getString("nome")
                    usuario.emp = response.getString("emp")
                    usuario.key = response.getString("key")
                    usuario.logo = response.getString("logo_emp")

                    val sql = UsuarioSQLite(this@MyFirebaseMessagingService)
                    sql.deleteAll()
                    sql.add(usuario)

                    ConstantesService.instance.usuario = usuario
                }
            }

            // Failures are ignored, so the server keeps the previous token until the next
            // onNewToken.
            override fun error(error: String) {}
        }
        ApiService.instance.requestJson(this, url, callback)
    }
}
