/*
 * Robolectric tests of how MainActivity meets its WebView page and the platform around it: the
 * page's loading overlay, HTTP auth, the install referrer, opening outside links, sign-in, in-app
 * review, notification permission and tokens, push messages, the file chooser and TokenManager.
 * Each test launches the activity with launchMain and calls it through its `Android` interface or
 * its WebView clients. It reads results from the shadow WebView's last script or URL, from the
 * activities it started, from the log, or from the POST recorded below. Tests that start work
 * through posted tasks call idleMain before they check results.
 */
package com.privera.strikermanager3

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** Records the POST that Robolectric's WebView shadow drops. */
@Implements(WebView::class)
class PostRecordingWebView : ShadowWebView() {
    /**
     * Stays null until the WebView posts; then it holds the URL and the body, joined by one space.
     */
    var posted: String? = null

    @Implementation
    fun postUrl(url: String, postData: ByteArray) {
        // Kotlin's String(ByteArray) decodes the body as UTF-8. An encoded form such as
        // "t2=a%2Bb%2Fc%3D" therefore stays readable.
        posted = "$url ${String(postData)}"
    }
}

/**
 * Registering the shadow here makes every WebView in these tests record what it posts, so sign-in
 * results can be read from posted.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostRecordingWebView::class])
class BridgeTest {

    @Test
    fun pageLoadingShowsOverlayAndKeepsTheFirstServer() {
        val activity = launchMain()
        val client = activity.web.webViewClient
        client.onPageStarted(activity.myWebView, "https://s2.game.example/index_mobile.php", null)
        assertEquals(View.VISIBLE, activity.blackOverlay.visibility)
        assertEquals(View.VISIBLE, activity.loadingImage.visibility)
        client.onPageFinished(activity.myWebView, "https://s2.game.example/index_mobile.php")
        assertEquals(View.GONE, activity.blackOverlay.visibility)
        assertEquals(View.GONE, activity.loadingImage.visibility)
        // A page that finishes on another host leaves SERVER at the host of the first finished
        // page, s2.game.example.
        client.onPageFinished(activity.myWebView, "https://s3.game.example/equipo.php")
        assertEquals("s2.game.example", activity.SERVER)

        var answer = ""
        // The handler records the credentials the client passes to proceed, so the test can
        // compare them with the pair it expects.
        client.onReceivedHttpAuthRequest(activity.myWebView, object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) { answer = "$username:$password" }
        }, "s2.game.example", "realm")
        assertEquals("HTTP_AUTH_USER:HTTP_AUTH_PASSWORD", answer)
    }

    @Test
    fun installReferrerReachesThePage() {
        val activity = launchMain()
        activity.page.getInstalledRef("")
        // The page gets the referrer the install referrer client reports for this install, quoted
        // inside setInstalledRef.
        assertEquals("javascript: setInstalledRef(\"utm_source=google-play&utm_medium=organic\");", activity.web.lastEvaluatedJavascript)
    }

    @Test
    fun openNavStartsABrowsableView() {
        val activity = launchMain()
        activity.page.openNav("https://foro.game.example/tema/12")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://foro.game.example/tema/12"), started.data)
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
    }

    @Test
    fun signInFallsBackToThePickerThenSignsInSilently() {
        val activity = launchMain()
        // Shadow.extract gets the PostRecordingWebView behind the activity's WebView, which lets
        // the test read what sign-in posted.
        val posts = Shadow.extract<PostRecordingWebView>(activity.myWebView)
        activity.page.signIn("")
        // Sign-in starts its activity from a task on the main looper, so the looper is idled
        // before the started intent is read.
        idleMain()
        val cancelled = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
        // A cancelled picker leads to no POST.
        assertNull(posts.posted)

        activity.page.signIn("")
        idleMain()
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        val account = Intent().putExtra("email", "jugador@example.org").putExtra("idToken", "a+b/c=")
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, account)
        // The body carries the idToken URL-encoded: '+' becomes %2B, '/' becomes %2F and '='
        // becomes %3D. With SERVER unset, it goes to domainStart.
        assertEquals("https://${MainActivity.domainStart}/android/login.php t2=a%2Bb%2Fc%3D", posts.posted)

        // With an account already picked and SERVER set, sign-in starts no activity and posts the
        // same token to that host.
        activity.SERVER = "s2.game.example"
        activity.page.signIn("")
        idleMain()
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        assertEquals("https://s2.game.example/android/login.php t2=a%2Bb%2Fc%3D", posts.posted)
    }

    @Test
    fun reviewIsRequestedAndLaunched() {
        launchMain().page.review("")
        idleMain()
        assertTrue(logged("appreview suscess"))
        assertTrue(logged("appreview complete"))
    }

    /**
     * Reads the last permission request and checks that it asked only for POST_NOTIFICATIONS. It
     * then answers every requested permission with the given grant, under the same request code,
     * and idles the main looper.
     */
    private fun MainActivity.answerPermission(grant: Int) {
        val request = shadowOf(this).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(grant))
        idleMain()
    }

    @Test
    fun notificationsAskPermissionAndAGrantSendsTheToken() {
        val activity = launchMain()
        val token = FirebaseMessaging.getInstance().token.result
        // The page passes the md5 of the token it holds. Even though this one matches, a grant
        // given in the permission callback still sends the token.
        activity.page.notifica(md5(token))
        activity.answerPermission(PackageManager.PERMISSION_GRANTED)
        assertEquals("javascript: subirNotifToken('$token', 'and');", activity.web.lastEvaluatedJavascript)
    }

    @Test
    fun notificationsDeniedSendNothingAndHeldSendOnlyAChangedToken() {
        val activity = launchMain()
        val token = FirebaseMessaging.getInstance().token.result
        activity.page.notifica(md5("otro"))
        activity.answerPermission(PackageManager.PERMISSION_DENIED)
        // After a denial no script runs at all.
        assertNull(activity.web.lastEvaluatedJavascript)

        // With the permission granted up front, notifica asks for nothing. Whether it sends the
        // token then depends only on the hash the page passes.
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        activity.page.notifica(md5(token))
        idleMain()
        // The hash matches the current token, so nothing is sent.
        assertNull(activity.web.lastEvaluatedJavascript)
        activity.page.notifica(md5("otro"))
        idleMain()
        // A hash that differs from the current token makes the app send it.
        assertEquals("javascript: subirNotifToken('$token', 'and');", activity.web.lastEvaluatedJavascript)
    }

    @Test
    fun pushLoadsItsUrlAndANewTokenReachesThePage() {
        val activity = launchMain()
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // A message with no url extra loads index_mobile.php on domainStart in the running
        // activity's WebView.
        service.onMessageReceived(RemoteMessage(mapOf("titulo" to "Partido")))
        assertEquals("https://${MainActivity.domainStart}/index_mobile.php", activity.web.lastLoadedUrl)
        service.onMessageReceived(RemoteMessage(mapOf("url" to "partido.php?id=3")))
        assertEquals("https://${MainActivity.domainStart}/partido.php?id=3", activity.web.lastLoadedUrl)
        service.onNewToken("nuevo")
        idleMain()
        assertEquals("javascript: subirNotifToken('nuevo', 'and');", activity.web.lastEvaluatedJavascript)
    }

    @Test
    fun fileChooserReturnsThePickedImageOrNull() {
        val activity = launchMain()
        val picked = mutableListOf<List<Uri>?>()
        // Each delivery appends the picked URIs as a list, or null when nothing was picked.
        val callback = ValueCallback<Array<Uri>> { picked += it?.toList() }
        // A minimal set of chooser params that asks to open one image and gives an empty intent.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent()
        }
        val image = Uri.parse("content://media/external/images/media/5")
        // The first round returns the image with RESULT_OK. The second cancels with no data, which
        // should reach the callback as null.
        for (answer in listOf(Intent().setData(image), null)) {
            assertTrue(activity.web.webChromeClient!!.onShowFileChooser(activity.myWebView, callback, params))
            val chooser = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.action)
            assertEquals("image/*", chooser.type)
            shadowOf(activity).receiveResult(chooser, if (answer == null) Activity.RESULT_CANCELED else Activity.RESULT_OK, answer)
        }
        assertEquals(listOf(listOf(image), null), picked)
    }

    @Test
    fun tokenManagerReadsBackTheSavedToken() {
        val context = launchMain()
        // With nothing saved, getToken gives an empty string rather than null.
        assertEquals("", TokenManager.getToken(context))
        TokenManager.saveToken(context, "fcm-123")
        assertEquals("fcm-123", TokenManager.getToken(context))
    }
}
