// Stand-in for Play's install referrer, which needs the Play Store: it answers OK with the referrer
// recorded for this install, an organic one.
package com.android.installreferrer.api

import android.content.Context

class ReferrerDetails(val installReferrer: String)

interface InstallReferrerStateListener {
    fun onInstallReferrerSetupFinished(responseCode: Int)
    fun onInstallReferrerServiceDisconnected()
}

class InstallReferrerClient private constructor() {
    object InstallReferrerResponse { const val OK = 0 }

    class Builder(context: Context) {
        fun build() = InstallReferrerClient()
    }

    companion object {
        private const val RECORDED_REFERRER = "utm_source=google-play&utm_medium=organic"
        fun newBuilder(context: Context) = Builder(context)
    }

    val installReferrer: ReferrerDetails
        get() = ReferrerDetails(RECORDED_REFERRER)

    fun startConnection(listener: InstallReferrerStateListener) = listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK)

    fun endConnection() {}
}
