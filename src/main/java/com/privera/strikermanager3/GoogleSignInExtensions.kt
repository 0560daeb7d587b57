/*
 * Gets a Google account ID token and posts it, form-encoded as t2, to the login page loaded in the
 * activity's WebView. initSignIn registers the result launcher and must run before signIn can use
 * it. signIn builds the shared client, tries a silent sign-in, and on failure launches the
 * interactive flow that initSignIn handles. Both paths choose the host the same way.
 */
package com.privera.strikermanager3

import android.app.Activity
import android.util.Log
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import java.net.URLEncoder

// Registers the launcher that handles the interactive Google sign-in result
fun MainActivity.initSignIn() {
    // registerForActivityResult must be called before the activity is started, so this runs during
    // setup.
    signInLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        Log.d("strikermanager32", result.toString())
        if (result.resultCode == Activity.RESULT_OK) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
            try {
                // getResult throws ApiException when Google reports a failure, caught below.
                val account = task.getResult(ApiException::class.java)

                val email = account.email
                Log.d("strikermanager32", "onCrete")
                Log.d("strikermanager32", email.toString())

                // URL-encoding keeps characters such as + or = intact in the form body t2=<token>.
                val data=  "t2="+ URLEncoder.encode(account.idToken, "UTF-8")

                Log.d("strikermanager32", "myWebView.postUrl(\"https://"+SERVER+"/android/login.php\"")
                if(SERVER==""){
                    Log.d("strikermanager32", "SERVER vacio")
                    myWebView.postUrl("https://"+MainActivity.domainStart+"/android/login.php", data.encodeToByteArray());
                }else  {
                    myWebView.postUrl("https://"+SERVER+"/android/login.php", data.encodeToByteArray());
                }

            } catch (e: ApiException) {
                Log.w("strikermanager32", "Error getting account", e)
            }
        } else {
            Log.d("strikermanager32", "Sign in failed or cancelled")
        }
    }
}

// Tries a silent sign-in first and falls back to the interactive flow
fun MainActivity.signIn() {
    Log.d("strikermanager32", "fun signin")

    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken("YOUR_CLIENT_ID.apps.googleusercontent.com")
        .requestEmail()
        .build()
    Log.d("strikermanager32", "fun signin 2")

    // Kept in a field so the fallback below can reuse its signInIntent.
    googleSignInClient = GoogleSignIn.getClient(this, gso)

    Log.d("strikermanager32", "fun signin 3")
    googleSignInClient.silentSignIn().addOnCompleteListener { task ->
        Log.d("strikermanager32", "fun signin google button result")
        if (task.isSuccessful) {
            val account = task.result
            Log.d("strikermanager32", account.email.toString())
            val data=  "t2="+ URLEncoder.encode(account.idToken, "UTF-8")

            if(SERVER==""){
                myWebView.postUrl("https://"+MainActivity.domainStart+"/android/login.php", data.encodeToByteArray());
            }else  {
                myWebView.postUrl("https://"+SERVER+"/android/login.php", data.encodeToByteArray());
            }
        } else {
            Log.d("strikermanager32", "fun signin fallo")
            // Control passes to the launcher registered in initSignIn.
            signInLauncher.launch(googleSignInClient.signInIntent)
        }
    }
}
