// Stand-in for Firebase Instance ID (no served version has FirebaseInstanceIdService, and the
// tokens come from Google's server): one random token kept for the install's process, and the
// service base class whose onTokenRefresh the host calls when the token changes.
package com.google.firebase.iid

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.UUID

class FirebaseInstanceId private constructor() {
    /**
     * New each process; the library keeps its token across restarts.
     */
    val token: String? = UUID.randomUUID().toString()

    companion object {
        private val unica by lazy { FirebaseInstanceId() }
        fun getInstance() = unica
    }
}

abstract class FirebaseInstanceIdService : Service() {
    open fun onTokenRefresh() {}
    override fun onBind(intent: Intent?): IBinder? = null
}
