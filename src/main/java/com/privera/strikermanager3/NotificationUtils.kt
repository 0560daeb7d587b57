package com.privera.strikermanager3

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import java.security.MessageDigest

fun MainActivity.obtenerTokenNotificaciones(tAntiguo: String) {
    Log.d("strikermanager32", "obtenerTokenNotificacionesk")
    FirebaseMessaging.getInstance().token
        .addOnCompleteListener(OnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.d("strikermanager32", "Fetching FCM registration token failed", task.exception)
                return@OnCompleteListener
            }
            val token = task.result
            Log.d("strikermanager32", "obtenerTokenNotificacionesk $token    ${md5(token)}")
            if (tAntiguo == "" || md5(token) != tAntiguo) {
                Log.d("strikermanager32", "el token ha cambiado")
                runOnUiThread {
                    myWebView.evaluateJavascript("javascript: subirNotifToken('$token', 'and');", null)
                }
            }
        })
}

fun md5(input: String): String =
    MessageDigest.getInstance("MD5").digest(input.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

fun MainActivity.askNotificationPermission(tokenMd5: String) {
    Log.d("strikermanager32", "askNotificationPermission")
    // This is only necessary for API level >= 33 (TIRAMISU)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        Log.d("strikermanager32", "askNotificationPermission tengo que pedir permisos")
        val checkSelfPermission=ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
        Log.d("strikermanager32", "askNotificationPermission checkSelfPermission "+checkSelfPermission)
        when {
            checkSelfPermission == PackageManager.PERMISSION_GRANTED -> {
                // FCM SDK (and your app) can post notifications.

                Log.d("strikermanager32", "askNotificationPermission ok")
                obtenerTokenNotificaciones(tokenMd5)
            }
            shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) -> {
                Log.d("strikermanager32", "askNotificationPermission TODO: display an educational UI e")
                // TODO: display an educational UI explaining to the user the features that will be enabled
                //       by them granting the POST_NOTIFICATION permission. This UI should provide the user
                //       "OK" and "No thanks" buttons. If the user selects "OK," directly request the permission.
                //       If the user selects "No thanks," allow the user to continue without notifications.
            }
            else -> {
                // Directly ask for the permission
                Log.d("strikermanager32", "askNotificationPermission ask")
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }else{
        obtenerTokenNotificaciones(tokenMd5)
    }
}
