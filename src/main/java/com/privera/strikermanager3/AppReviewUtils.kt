package com.privera.strikermanager3

import android.util.Log
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManagerFactory

// appReview() - Lanza el flujo de valoración in-app de Google Play
// - Solicita una ReviewInfo usando ReviewManagerFactory
// - Si la petición es exitosa, inicia el flujo de valoración (launchReviewFlow)
// - Registra logs de estado y posibles errores
fun MainActivity.appReview() {
    Log.d("strikermanager32","appReview")
    val reviewManager = ReviewManagerFactory.create(this)
    val request = reviewManager.requestReviewFlow()
    request.addOnCompleteListener { task ->
        if (task.isSuccessful) {
            // Objeto ReviewInfo necesario para lanzar el flujo de valoración
            val reviewInfo = task.result
            Log.d("strikermanager32","appreview suscess")
            Log.d("strikermanager32",reviewInfo.toString())
            // Mostrar el diálogo nativo de valoración
            val flow = reviewManager.launchReviewFlow(this, reviewInfo)
            flow.addOnCompleteListener { _ ->
                Log.d("strikermanager32","appreview complete")
            }
        }else{
            val reviewErrorCode = (task.exception as ReviewException).errorCode
            Log.d("strikermanager32","appreview error")
            Log.d("strikermanager32",reviewErrorCode.toString())
        }
    }
}
