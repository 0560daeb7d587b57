// Stand-in for Firebase Cloud Messaging, which needs Google's servers: the host delivers messages
// and new tokens by calling the service, and the install gets one registration token.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class RemoteMessage(val data: Map<String, String>)

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
    open fun onNewToken(token: String) {}
    override fun onBind(intent: Intent?): IBinder? = null
}

class FirebaseMessaging private constructor() {
    val token: Task<String>
        get() = Tasks.forResult(installToken)

    companion object {
        private val installToken = UUID.randomUUID().toString().replace("-", "")
        private val instance = FirebaseMessaging()
        fun getInstance() = instance
    }
}
