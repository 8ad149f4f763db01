/*
 * Posts system notifications on a single channel with id "1". create wraps the caller's intent in
 * a PendingIntent and creates the channel on first use. It then posts the notification under the
 * caller's id, which clearNotify needs to cancel it again. A message that is itself a web URL is
 * shown with empty text.
 */
package br.com.cylazo.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.util.Patterns
import androidx.core.app.NotificationCompat
import br.com.cylazo.R

object NotificationService {
    internal val CHANNEL_ID = "1"

    /**
     * The flag lives only in memory, so the channel is created again after each process start.
     * Below Android O it stays false, and createChannel is called on every create but does
     * nothing.
     */
    private var isChannelCreated = false

    fun createChannel(context: Context) {

        if(Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val name = context.getString(R.string.app_name)

            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.lightColor = context.getColor(R.color.colorPrimary)
            // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE

            manager.createNotificationChannel(channel)

            isChannelCreated = true
        }

    }

    fun create(context: Context, id: Int, intent: Intent, title: String, message: String){
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent and extras. From Android S an explicit mutability flag is required.
        val pendingIntent = PendingIntent.getActivity(context, id, intent, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT)

        if(!isChannelCreated) {
            this.createChannel(context)
        }

        var notificationMessage = message
        // The same URL test as MyFirebaseMessagingService is used, so a link-only message gets an
        // empty body.
        if(isValidUrl(notificationMessage)) {
            notificationMessage = ""
        }
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(notificationMessage)
                .setSmallIcon(R.drawable.ic_status_bar)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

        val notification = builder.build()
        manager.notify(id, notification)

        println("intent-extra - Firebase Titulo: $title")
        println("intent-extra - Firebase Mensagem: $message")
        Log.d("intent-extra-ns","intent-extra - Firebase Titulo: $title")
        Log.d("intent-extra-ns","intent-extra - Firebase Mensagem: $message")
    }

    fun isValidUrl(url: String): Boolean = Patterns.WEB_URL.matcher(url).matches()

    /**
     * The id must be the one given to create, which for pushed messages is the database row id.
     */
    fun clearNotify(context: Context, id: Int) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(id)
    }
}
