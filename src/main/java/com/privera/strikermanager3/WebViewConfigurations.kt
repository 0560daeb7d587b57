package com.privera.strikermanager3

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.activity.result.contract.ActivityResultContracts

// Definición de la función de extensión
fun MainActivity.configurarWebView() {

    myWebView = findViewById(R.id.webview)

    // Habilita JavaScript
    myWebView.settings.javaScriptEnabled = true

    // configuramos el webfilechooser
    configurarFileChooser()

    // Configura la interfaz JavaScript
    myWebView.addJavascriptInterface(WebAppInterface(this), "Android")

    val cookieManager = CookieManager.getInstance()
    val cookieName = "androidAPP"
    val cookieValue = "1"
    val cookieString = "$cookieName=$cookieValue"
    cookieManager.setCookie(".gameportal.example", cookieString)
    cookieManager.flush()  // Se asegura de que la cookie se persista

    myWebView.webViewClient = CustomWebViewClient(this)

    // Carga la URL
    // Si se ha establecido una URL inicial
    if (MainActivity.instance?.url_inicial == ""){
        Log.d("strikermanager32", "load url"+ ("https://"+MainActivity.domainStart+"/index_mobile.php") )
        myWebView.loadUrl("https://"+MainActivity.domainStart+"/index_mobile.php")
    }else{
        Log.d("strikermanager32", "load url"+("https://"+MainActivity.domainStart+"/"+MainActivity.instance?.url_inicial))
        myWebView.loadUrl("https://"+MainActivity.domainStart+"/"+MainActivity.instance?.url_inicial)
    }
}
// Definición de la función de extensión
fun MainActivity.javascript(cad: String) {
    // Publicar la ejecución en el hilo principal
    runOnUiThread {
        // Ejecutar JavaScript en el hilo principal
        myWebView.evaluateJavascript("javascript: $cad") { result ->
            // Este callback se ejecutará en el hilo principal
            if (result != null) {
                Log.d("strikermanager32", "Resultado: $result")
            } else {
                Log.e("strikermanager32", "Error al ejecutar el script JavaScript o resultado nulo")
            }

        }
    }
}
// Definición de la función de extensión
fun MainActivity.loadURL(url: String) {
    Log.d("strikermanager32", "load url"+ ("https://"+MainActivity.domainStart+"/"+url) )
    myWebView.loadUrl("https://"+MainActivity.domainStart+"/"+url)
}
// Definición de la función de extensión
fun MainActivity.configurarFileChooser() {
    Log.d("strikermanager32", "configurarFileChooser")
    registrarFileChooser()
    myWebView.webChromeClient = object : WebChromeClient() {

        override fun onShowFileChooser(
            view: WebView,
            callback: ValueCallback<Array<Uri>>,
            fileChooserParams: WebChromeClient.FileChooserParams
        ): Boolean {
            Log.d("strikermanager32", "callback onShowFileChooser")
            val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                type = "image/*"
            }

            fileChooserLauncher.launch(intent)
            filecallback = callback // Almacena el callback para usarlo más tarde

            return true
        }
    }
}
// Definición de la función de extensión
fun MainActivity.registrarFileChooser() {
    Log.d("strikermanager32", "registrarFileChooser")
    // Primero replacing startActivityForResult
    fileChooserLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        Log.d("strikermanager32", "callback registerForActivityResult")
        Log.d("strikermanager32", result.resultCode.toString())
        if (result.resultCode == Activity.RESULT_OK) {
            Log.d("strikermanager32", "registerForActivityResult OK")
            val intent = result.data

            val uri = intent?.data
            if (uri != null) {
                filecallback?.onReceiveValue(arrayOf(uri))
            } else {
                filecallback?.onReceiveValue(null)
            }
        } else {
            Log.d("strikermanager32", "registerForActivityResult RESULT_CANCELED")
            filecallback?.onReceiveValue(null)
        }
    }
}
