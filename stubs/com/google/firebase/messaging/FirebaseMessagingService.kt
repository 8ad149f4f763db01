// Stand-in for Firebase Cloud Messaging (push delivery is Google's server): the service base
// class whose onMessageReceived and onNewToken the host calls, and the message it hands in.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
    open fun onNewToken(token: String) {}
    override fun onBind(intent: Intent?): IBinder? = null
}

class RemoteMessage(val from: String?, val data: Map<String, String>, val sentTime: Long)
