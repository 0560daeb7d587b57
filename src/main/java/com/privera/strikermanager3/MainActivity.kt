/*
 * Hosts the game as a full-screen, landscape-only web page in myWebView, and connects it to
 * platform services such as Play Games, Play Billing, the install referrer and an ad SDK. onCreate
 * reads the launch intent first. The one-time setup after it runs only once per activity object.
 * billing() must run before connectToGooglePlayService(), because the connection uses the
 * billingClient that billing() assigns. The companion keeps a weak handle to the newest activity,
 * so code outside it, such as the messaging service, can reach the live screen or get null.
 */
package com.privera.strikermanager3

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.events.StartError
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.games.PlayGamesSdk
import org.json.JSONObject
import java.lang.ref.WeakReference

class MainActivity : ComponentActivity() {

    companion object {
        /**
         * A weak reference lets a destroyed activity be garbage-collected; after that, instance
         * returns null instead of a stale screen.
         */
        private var instanceRef: WeakReference<MainActivity>? = null
        val instance: MainActivity?
            get() = instanceRef?.get()
        /**
         * Shared, mutable state across every MainActivity; onCreate only logs it here.
         */
        var domainStart = "eu.strikermanager.com"
    }

    /**
     * Runs at construction, before onCreate, so the most recently constructed activity becomes the
     * companion instance.
     */
    init {
        instanceRef = WeakReference(this)
    }

    var url_inicial = ""
    var SERVER = ""

    lateinit  var blackOverlay: ImageView
    lateinit  var loadingImage: ImageView
    lateinit var billingClient: BillingClient
    lateinit var myWebView: WebView
    lateinit var googleSignInClient: GoogleSignInClient


    var shouldShowLoading = false
    var sourceReferer = ""



    /**
     * System bars shown by a swipe, or by losing focus, are hidden again whenever the window
     * regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if(hasFocus) {
            quitarStatusBar()
        }
    }
    override fun onResume() {
        super.onResume()
        quitarStatusBar()
    }

    /**
     * Lets content draw edge to edge, then hides both the status and navigation bars. A swipe
     * brings them back only temporarily. mainContainer is looked up again on each call, so this
     * works even before the rest of onCreate has run.
     */
    fun quitarStatusBar(){
        mainContainer = findViewById(R.id.mainContainer)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val windowInsetsController = WindowInsetsControllerCompat(window, mainContainer)
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    override fun onDestroy() {
        super.onDestroy()
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
        // Clears the shared reference only while it still holds this activity, so a newer
        // MainActivity constructed before this onDestroy stays reachable.
        if (instance === this) instanceRef?.clear()
    }



    override  fun onConfigurationChanged(newConfig : Configuration){
        super.onConfigurationChanged(newConfig)
        Log.d("strikermanager32","giro")
    }

    var filecallback: ValueCallback<Array<Uri>>? = null

    lateinit var fileChooserLauncher: ActivityResultLauncher<Intent>




    /**
     * Only url_inicial is kept from the intent, and only when the intent carries extras. With no
     * extras, the previous value stays.
     */
    fun intentInicial(intent: Intent) {
        Log.d("strikermanager32", "intentInicial ********************")

        val accion = intent.action
        val datos = intent.data

        if (datos != null){
            Log.d("strikermanager32", accion!!)
            Log.d("strikermanager32", datos.toString())
        }



        intent.extras?.let { bundle ->
            for (key in bundle.keySet()) {
                Log.d("strikermanager32", "Key: $key, Value: ${bundle.get(key)}")
            }
            // A missing or non-string "url" extra gives an empty string.
            url_inicial = bundle.getString("url") ?: ""
        }

        if (Intent.ACTION_VIEW == accion && datos != null) {
            Log.d("strikermanager32","REFERER " +datos.getQueryParameter("referrer"))
        }
    }

    var productMap: MutableMap<String, ProductDetails> = mutableMapOf()
    private lateinit var mainContainer: View

    /**
     * Registered as a field initializer, which meets the rule that result launchers must be
     * registered before the activity starts. A grant leads to obtenerTokenNotificaciones("a"); a
     * denial is only logged.
     */
    val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            if (isGranted) {
                Log.d("strikermanager32", "Me acaban de dar permiso de notificaciones, pido y mando el token")
                obtenerTokenNotificaciones("a")
            } else {
                // Permission denied
                Log.d("strikermanager32", "NO nos dan permiso de notificaciones, pues nada")
            }
        }

    lateinit var oneTapClient: SignInClient
    lateinit var  signInLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d("strikermanager32","onCreate called " + domainStart)
        setContentView(R.layout.activity_main)

        Log.d("strikermanager32","Domain start " + domainStart)

        // Back steps through the page's own history first, and closes the activity only when there
        // is nothing to go back to.
        onBackPressedDispatcher.addCallback(this) {
            if (myWebView.canGoBack()) {
                myWebView.goBack()
            } else {
                finish()
            }
        }

        quitarStatusBar()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        intentInicial(intent)

        // A second onCreate on the same object stops here, after the window setup and intent
        // parsing but before any SDK or WebView setup runs again.
        if(this.solouna){
            return
        }else{
            this.solouna=true
        }

        PlayGamesSdk.initialize(this)

        initSignIn()

        blackOverlay = findViewById<ImageView>(R.id.blackOverlay)
        loadingImage = findViewById<ImageView>(R.id.loadingImage)

        configurarWebView()

        billing()

        // billing() must have assigned billingClient first; reading an unassigned lateinit
        // throws.
        connectToGooglePlayService()


        // The start callback reports success by passing a null error; both outcomes are only
        // logged.
        Chartboost.startWithAppId(applicationContext, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE") { error: StartError? ->
            if(error == null){
                Log.d("strikermanager32","charboost init")
            }else{
                Log.d("strikermanager32","charboost fail")
            }
        }
    }

    /**
     * Asks Play for the install referrer. Any response code other than OK only ends the connection.
     */
    fun obtenRefer(){

        val referrerClient: InstallReferrerClient = InstallReferrerClient.newBuilder(this).build()
        Log.d("strikermanager32","obtenRefer")

        referrerClient.startConnection(object : InstallReferrerStateListener {

            // Only the OK code reads the referrer. The connection is closed on every path, because
            // each client here is used for a single query.
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        val response: ReferrerDetails = referrerClient.installReferrer
                        // The value is kept in sourceReferer, so it stays on the activity after
                        // the page call is made.
                        sourceReferer = response.installReferrer


                        Log.d("strikermanager32","obtenRefer " +sourceReferer)

                        referrerClient.endConnection()

                        // WebView calls must run on the UI thread, and this listener is not
                        // guaranteed to be called there.
                        runOnUiThread {
                            Log.d("strikermanager32", "obtenRefer javascript: setInstalledRef('" + sourceReferer + "');")
                            // The referrer comes from outside the app, so it is passed as an escaped JS string literal
                            myWebView.evaluateJavascript("javascript: setInstalledRef(" + JSONObject.quote(sourceReferer) + ");", null)
                        }
                    }
                    else -> referrerClient.endConnection()
                }
            }
            // A disconnect only releases the client; no new connection is attempted.
            override fun onInstallReferrerServiceDisconnected() {
                referrerClient.endConnection()
            }
        })
    }



    // Función para conectar con Google Play Billing Service
    private var gplay = false
    /**
     * Set by the first onCreate on this object to skip repeated one-time setup.
     */
    private var solouna = false
    /**
     * gplay becomes true only when setup returns OK. Any other result, and any later disconnect,
     * leaves it unchanged, and no reconnect is attempted.
     */
    private fun connectToGooglePlayService() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d("strikermanager32", "onBillingSetupFinished")
                    gplay = true
                }
            }
            override fun onBillingServiceDisconnected() {
            }
        })
    }
}
