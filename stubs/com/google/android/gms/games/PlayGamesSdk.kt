// Stand-in for the Play Games SDK, which needs Play services: starting it does nothing here.
package com.google.android.gms.games

import android.content.Context

object PlayGamesSdk {
    fun initialize(context: Context) {}
}
