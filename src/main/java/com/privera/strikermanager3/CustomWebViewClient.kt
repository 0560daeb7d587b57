package com.privera.strikermanager3

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import java.net.URL

// CustomWebViewClient - Cliente personalizado de WebView que gestiona eventos
// de carga de páginas y autenticación HTTP básica
//
// Responsabilidades:
//  - Autenticación automática para recursos protegidos por HTTP Basic Auth
//  - Mostrar/ocultar pantalla de carga según el estado de la página
//  - Registrar eventos de inicio y fin de carga en Logcat
//  - Detectar el dominio real cargado y actualizar la variable SERVER de MainActivity
class CustomWebViewClient(private val ma: MainActivity) : WebViewClient() {

    // Control interno para saber si la página ya ha empezado a cargarse
    private var pageStarted = false

    // Método invocado cuando una página requiere autenticación HTTP básica
    // Esto ocurre si el servidor devuelve un 401 (Unauthorized)
    override fun onReceivedHttpAuthRequest(
        view: WebView,
        handler: HttpAuthHandler,
        host: String,
        realm: String
    ) {
        Log.d("strikermanager32","onReceivedHttpAuthRequest: $host $realm")
        // Proporciona usuario y contraseña automáticamente
        handler.proceed("HTTP_AUTH_USER", "HTTP_AUTH_PASSWORD")
    }

    // Se ejecuta justo al comenzar la carga de una nueva URL
    // Muestra la pantalla de carga y actualiza la visibilidad de las vistas superpuestas
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        Log.d("strikermanager32","onPageStarted: $url ")
        pageStarted = true
        ma.shouldShowLoading = true
        ma.blackOverlay.visibility = View.VISIBLE
        ma.loadingImage.visibility = View.VISIBLE
    }

    // Se ejecuta al finalizar la carga completa de la página (DOM y recursos principales listos)
    // Oculta la pantalla de carga y detecta automáticamente el servidor real usado
    override fun onPageFinished(view: WebView?, url: String?) {
        Log.d("strikermanager32","onPageFinished: $url ")

        // Si la variable SERVER de MainActivity aún no tiene servidor, asigna el host detectado
        if (ma.SERVER=="") {
            val url2 = URL(url)
            Log.d("strikermanager32","cambio SERVER a ${url2.host}")
            ma.SERVER=url2.host
        }

        // Oculta las capas de carga/overlay una vez terminada la página
        ma.blackOverlay.visibility = View.GONE
        ma.loadingImage.visibility = View.GONE

        pageStarted = false
    }
}
