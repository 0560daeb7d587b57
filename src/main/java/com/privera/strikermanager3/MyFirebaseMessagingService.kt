/*
 * Data messages that carry a non-empty "url" entry open that address in the live MainActivity.
 * Refreshed push tokens go to the page's subirNotifToken script, tagged "and". When no activity is
 * alive, both are dropped.
 */
package com.privera.strikermanager3

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d("strikermanager32", "notificacionesssssssss recibidasss")
        Log.d("strikermanager32", remoteMessage.toString())

        if (remoteMessage.data.isNotEmpty()) {
            val url = remoteMessage.data["url"] ?: ""

            if (url != "") {
                MainActivity.instance?.loadURL(url)
            }
        }
    }

    override fun onNewToken(token: String) {
        Log.d("strikermanager32", "Refreshed token: $token")

        MainActivity.instance?.javascript("subirNotifToken('$token', 'and');")
    }

}
