// Stand-in for the Chartboost ad SDK, which no registry here serves: the start reports success.
package com.chartboost.sdk

import android.content.Context
import com.chartboost.sdk.events.StartError

object Chartboost {
    fun startWithAppId(context: Context, appId: String, appSignature: String, onStarted: (StartError?) -> Unit) = onStarted(null)
}
