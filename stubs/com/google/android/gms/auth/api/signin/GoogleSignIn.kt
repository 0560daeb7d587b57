// Stand-in for Google sign-in (Play services), which needs Google's servers. The account picker is
// an intent that the host answers with the picked account's "email" and "idToken" as extras; silent
// sign-in succeeds only for an account picked earlier in this process.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInAccount(val email: String?, val idToken: String?)

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        fun requestIdToken(serverClientId: String) = this
        fun requestEmail() = this
        fun build() = GoogleSignInOptions()
    }
    companion object { val DEFAULT_SIGN_IN = GoogleSignInOptions() }
}

class GoogleSignInClient internal constructor() {
    val signInIntent: Intent
        get() = Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")

    fun silentSignIn(): Task<GoogleSignInAccount> =
        GoogleSignIn.account?.let { Tasks.forResult(it) } ?: GoogleSignIn.signInRequired()
}

object GoogleSignIn {
    internal var account: GoogleSignInAccount? = null

    internal fun signInRequired(): Task<GoogleSignInAccount> =
        Tasks.forException(ApiException(Status(CommonStatusCodes.SIGN_IN_REQUIRED)))

    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient()

    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val email = data?.getStringExtra("email") ?: return signInRequired()
        return Tasks.forResult(GoogleSignInAccount(email, data.getStringExtra("idToken")).also { account = it })
    }
}
