/*
 * Robolectric tests of how the app starts up. One test checks what MainActivity sets up on launch,
 * and one checks that a url extra picks the first page. Two tests cover the DebugLaunch server
 * chooser, when an item is picked and when it is cancelled. The last checks that back walks the
 * WebView history before it closes the activity.
 */
package com.privera.strikermanager3

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun launchShowsLayoutAndLoadsStartPage() {
        val activity = launchMain()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mainContainer).visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
        assertTrue(activity.myWebView.settings.javaScriptEnabled)
        assertTrue(activity.web.webViewClient is CustomWebViewClient)
        assertTrue(activity.page is WebAppInterface)
        // With no url extra, the first page is index_mobile.php on domainStart.
        assertEquals("https://${MainActivity.domainStart}/index_mobile.php", activity.web.lastLoadedUrl)
        // The store's startConnection sets isReady at once, so this holds as soon as setup
        // returns, provided the activity connected during launch.
        assertTrue(activity.billingClient.isReady)
        assertTrue(logged("charboost init"))
    }

    @Test
    fun launchWithUrlExtraLoadsThatPage() {
        val activity = launchMain(Intent().putExtra("url", "mensajes.php?id=7"))
        assertEquals("https://${MainActivity.domainStart}/mensajes.php?id=7", activity.web.lastLoadedUrl)
    }

    @Test
    fun serverChooserStartsMainActivityOnThePickedServer() {
        val chooser = Robolectric.buildActivity(DebugLaunch::class.java).setup().get()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(7, dialog.items.size)
        // Picking an item starts MainActivity and finishes the chooser. The started intent carries
        // the picked host, so a launch with it loads that host's index_mobile.php.
        dialog.clickOnItem(2)
        val picked = dialog.items[2].toString()
        val started = shadowOf(chooser).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertTrue(chooser.isFinishing)
        assertEquals("https://$picked/index_mobile.php", launchMain(started).web.lastLoadedUrl)
    }

    @Test
    fun cancellingTheServerChooserFinishes() {
        val chooser = Robolectric.buildActivity(DebugLaunch::class.java).setup().get()
        ShadowAlertDialog.getLatestAlertDialog().cancel()
        // The cancel listener runs through the main looper, so it is idled before finishing is
        // checked.
        idleMain()
        assertTrue(chooser.isFinishing)
    }

    @Test
    fun backWalksWebHistoryThenFinishes() {
        val activity = launchMain()
        activity.web.pushEntryToHistory("https://${MainActivity.domainStart}/index_mobile.php")
        activity.web.pushEntryToHistory("https://${MainActivity.domainStart}/equipo.php")
        // The first back goes back one page in the WebView, leaving no earlier entry, and keeps
        // the activity open. The second back has no history left, so it finishes the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.myWebView.canGoBack())
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
