/*
 * Robolectric tests that drive the billing extension functions through the page's `Android`
 * object, against the local store in BillingClient. Each buy goes through purchase() and the
 * PurchasesUpdatedListener built in billing(). A test reads the outcome from the last script the
 * WebView ran and from the app's log. Purchases live in the store's companion object, so a test
 * that buys with paying on consumes what it bought before it ends.
 */
package com.privera.strikermanager3

import com.android.billingclient.api.BillingClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillingTest {

    @After
    fun stopPaying() {
        // paying is held in the store's companion object, so it is reset here; otherwise a later
        // test's buy would be paid instead of answering USER_CANCELED.
        BillingClient.paying = false
    }

    private fun MainActivity.showPrices() =
        page.prods("""{"names":["monedas_100","monedas_550","monedas_1200","no_existe"]}""")

    /** Buys [id] and returns the token the page got, or null when the page got no token. */
    private fun MainActivity.buy(id: String): String? {
        page.buy("""{"name":"$id","udest":1}""")
        // On success, billing() runs the cargaToken script after the remotelog fetches, so it is
        // the last script. On any other outcome the last script is a remotelog fetch, the regex
        // finds nothing and buy gives null.
        val sent = Regex("""^javascript: marco\.cargaToken\('$id', '([^']+)','android'\);$""")
        return sent.find(web.lastEvaluatedJavascript)?.groupValues?.get(1)
    }

    @Test
    fun pricesListTheSoldProductsAndComeFromProductMapTheSecondTime() {
        val activity = launchMain()
        activity.page.prods("""{"names":["monedas_100","monedas_550","no_existe"]}""")
        // The store sells no_existe under no price, so it is left out. The JSON has no space after
        // each comma, as actualizarPrecios joins entries with a bare ",".
        val prices = """javascript: marco.actualizarPrecioss('{"monedas_100": "0,99 €","monedas_550": "4,99 €"}');"""
        assertEquals(prices, activity.web.lastEvaluatedJavascript)

        activity.page.prods("""{"names":["monedas_1200"]}""")
        // The prices do not change and monedas_1200 is not added, because getProducts only calls
        // actualizarPrecios again once productMap is not empty.
        assertEquals(prices, activity.web.lastEvaluatedJavascript)
    }

    @Test
    fun unpaidPurchaseSendsNoToken() {
        val activity = launchMain()
        activity.showPrices()
        assertEquals(null, activity.buy("monedas_550"))
        // USER_CANCELED is 1, and URLEncoder turns the spaces in "on purchase updated del billing
        // 1" into '+'. The fetch URL therefore holds "billing+1&p=log".
        assertTrue(activity.web.lastEvaluatedJavascript!!.contains("billing+${BillingClient.BillingResponseCode.USER_CANCELED}&p=log"))
    }

    @Test
    fun paidPurchaseIsAcknowledgedAndAlreadyOwnedConsumesTheOldOne() {
        BillingClient.paying = true
        val activity = launchMain()
        activity.showPrices()
        val first = activity.buy("monedas_100")!!
        assertTrue(logged("Compra confirmada, continuar flujo"))

        // The first purchase is still unconsumed, so the store answers ITEM_ALREADY_OWNED. The
        // listener then runs consumeOld, which consumes every token in the history, and sends no
        // token.
        assertEquals(null, activity.buy("monedas_100"))
        assertTrue(logged("consumeAsync successful. Token: $first  "))

        val second = activity.buy("monedas_100")!!
        assertNotEquals(first, second)
        activity.page.consume(second)
    }

    @Test
    fun consumedPurchaseCanBeBoughtAgain() {
        BillingClient.paying = true
        val activity = launchMain()
        activity.showPrices()
        val token = activity.buy("monedas_1200")!!
        activity.page.consume(token)
        val again = activity.buy("monedas_1200")
        assertFalse(again == null || again == token)
        activity.page.consume(again!!)
    }
}
