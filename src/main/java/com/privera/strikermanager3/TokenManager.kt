/*
 * Persists one string under a fixed key in an app-private SharedPreferences file and reads it
 * back; both methods open the same file by name, so getToken returns what saveToken last stored.
 */
package com.privera.strikermanager3

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

object TokenManager {
    private const val PREFS_NAME = "com.privera.strikermanager3.prefs"
    private const val TOKEN_KEY = "fcm_token"
    /**
     * Guarda el token en SharedPreferences
     */
    fun saveToken(context: Context, token: String) {
        val sharedPref: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        sharedPref.edit {
            putString(TOKEN_KEY, token)
        }
    }

    /**
     * Recupera el token desde SharedPreferences
     */
    fun getToken(context: Context): String {
        val sharedPref: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Returns an empty string, never null, when nothing has been saved yet.
        return sharedPref.getString(TOKEN_KEY, "") ?: ""
    }
}
