package com.privera.strikermanager3

import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebView

/** Starts MainActivity as the launcher (or a notification tap, with an intent) does. */
fun launchMain(intent: Intent? = null): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

val MainActivity.web: ShadowWebView
    get() = shadowOf(myWebView)

/** The object the page reaches as `Android`. */
val MainActivity.page: WebAppInterface
    get() = web.getJavascriptInterface("Android") as WebAppInterface

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Whether the app logged [message] under its tag. */
fun logged(message: String) = ShadowLog.getLogsForTag("strikermanager32").any { it.msg == message }
