/*
 * Bridges the page in the WebView to the hosting activity: each annotated method can be called
 * from page JavaScript, logs its argument and forwards to a MainActivity method. JSON arguments
 * are parsed with Gson into Cprod or Cbuy before forwarding, while openNav instead hands its URL
 * to an external viewer.
 */
package com.privera.strikermanager3

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.gson.Gson

/**
 * mContext must be a MainActivity: every method except openNav casts it, and the cast throws
 * ClassCastException for any other Context.
 */
class WebAppInterface(private val mContext: Context) {

    @JavascriptInterface
    fun getInstalledRef(message: String) {
        Log.d("strikermanager32", "getInstalledRef: "+message)
        (mContext as MainActivity).obtenRefer()
    }

    @JavascriptInterface
    fun openNav(url: String) {//abre la navegación
        Log.d("strikermanager32", "postMessage: "+url)
        // Create a Uri from the received string. Use the result to create an Intent.
        Log.d("strikermanager32", url)
        // Clearing component and selector leaves the intent to resolve by action and URI alone,
        // and the browsable category limits matches to activities that accept links.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            component = null
            selector = null
        }
        mContext.startActivity(intent)
    }
    @JavascriptInterface
    fun prods(json: String) {//despliega las prods disponibles
        Log.d("strikermanager32", "postMessage: "+json)
        Log.d("strikermanager32", json)
        // Only the names field of the parsed object is passed on.
        val cprod = Gson().fromJson(json, Cprod::class.java)
        Log.d("strikermanager32",Gson().toJson(cprod))
        val contextMainActivity = mContext as MainActivity
        contextMainActivity.getProducts(cprod.names)
    }
    @JavascriptInterface
    fun buy(json: String) {//struct Cbuy real la compra
        Log.d("strikermanager32", "postMessage: "+json)

        val cbuy = Gson().fromJson(json, Cbuy::class.java)

        val contextMainActivity = mContext as MainActivity
        contextMainActivity.purchase(cbuy.name)
    }
    @JavascriptInterface
    fun signIn(message: String) {//loguearse
        Log.d("strikermanager32", "postMessage: "+message)
        val contextMainActivity = mContext as MainActivity
        contextMainActivity.signIn()
    }
    @JavascriptInterface
    fun consume(token: String) {//consume productos
        Log.d("strikermanager32", "consume postMessage: " +token)

        val contextMainActivity = mContext as MainActivity
        contextMainActivity.consumeProd(token)
    }
    @JavascriptInterface
    fun review(message: String) {//pedir review
        Log.d("strikermanager32", "consume postMessage: " +message)

        val contextMainActivity = mContext as MainActivity
        contextMainActivity.appReview()
    }
    @JavascriptInterface
    fun notifica(tokenMd5: String) {//pedir notificaciones
        Log.d("strikermanager32", "notifica "+tokenMd5)

        // askNotificationPermission compares this value with the MD5 hex of the current FCM token,
        // so the page receives subirNotifToken only when the token differs from the stored hash.
        val contextMainActivity = mContext as MainActivity
        contextMainActivity.askNotificationPermission(tokenMd5)
    }
}
