package com.privera.strikermanager3

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.gson.Gson

class WebAppInterface(private val mContext: Context) {

    @JavascriptInterface
    fun getInstalledRef(toast: String) {
        Log.d("strikermanager32", "getInstalledRef: "+toast)
        (mContext as MainActivity).obtenRefer()
    }

    @JavascriptInterface
    fun openNav(toast: String) {//abre la navegación
        Log.d("strikermanager32", "postMessage: "+toast)
        // Create a Uri from the received string. Use the result to create an Intent.
        Log.d("strikermanager32", toast)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(toast)).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            component = null
            selector = null
        }
        mContext.startActivity(intent)
    }
    @JavascriptInterface
    fun prods(toast: String) {//despliega las prods disponibles
        Log.d("strikermanager32", "postMessage: "+toast)
        Log.d("strikermanager32", toast)
        val myClass = Gson().fromJson(toast, Cprod::class.java)
        Log.d("strikermanager32",Gson().toJson(myClass))
        val contextMainActivity = mContext as MainActivity
        contextMainActivity.getProducts(myClass.names)
    }
    @JavascriptInterface
    fun buy(toast: String) {//struct Cbuy real la compra
        Log.d("strikermanager32", "postMessage: "+toast)

        val myClass = Gson().fromJson(toast, Cbuy::class.java)

        val contextMainActivity = mContext as MainActivity
        contextMainActivity.purchase(myClass.name)
    }
    @JavascriptInterface
    fun signIn(toast: String) {//loguearse
        Log.d("strikermanager32", "postMessage: "+toast)
        val contextMainActivity = mContext as MainActivity
        contextMainActivity.signIn()
    }
    @JavascriptInterface
    fun consume(toast: String) {//consume productos
        Log.d("strikermanager32", "consume postMessage: " +toast)

        val contextMainActivity = mContext as MainActivity
        contextMainActivity.consumeProd(toast)
    }
    @JavascriptInterface
    fun review(toast: String) {//pedir review
        Log.d("strikermanager32", "consume postMessage: " +toast)

        val contextMainActivity = mContext as MainActivity
        contextMainActivity.appReview()
    }
    @JavascriptInterface
    fun notifica(toast: String) {//pedir notificaciones
        Log.d("strikermanager32", "notifica "+toast)

        val contextMainActivity = mContext as MainActivity
        contextMainActivity.askNotificationPermission(toast)
    }
}
