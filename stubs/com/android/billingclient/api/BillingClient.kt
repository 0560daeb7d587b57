// Stand-in for Google Play Billing, which needs the Play Store: a local store that sells a small
// catalogue and records the purchases made through it. Paying is off: the purchase flow answers
// USER_CANCELED unless test code sets BillingClient.paying.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import java.util.UUID

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class ProductDetails(val productId: String, val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?) {
    class OneTimePurchaseOfferDetails(val formattedPrice: String)
}

class Purchase(val products: List<String>, val purchaseToken: String) {
    internal var consumed = false
}

class PurchaseHistoryRecord(val purchaseToken: String)

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener { fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) }
fun interface ProductDetailsResponseListener { fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>) }
fun interface ConsumeResponseListener { fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) }
fun interface AcknowledgePurchaseResponseListener { fun onAcknowledgePurchaseResponse(billingResult: BillingResult) }
fun interface PurchaseHistoryResponseListener { fun onPurchaseHistoryResponse(billingResult: BillingResult, records: List<PurchaseHistoryRecord>?) }

class QueryProductDetailsParams(val productList: List<Product>) {
    class Product(val productId: String, val productType: String) {
        class Builder {
            private var productId = ""
            private var productType = ""
            fun setProductId(id: String) = apply { productId = id }
            fun setProductType(type: String) = apply { productType = type }
            fun build() = Product(productId, productType)
        }
        companion object { fun newBuilder() = Builder() }
    }
    class Builder {
        private var productList = listOf<Product>()
        fun setProductList(list: List<Product>) = apply { productList = list }
        fun build() = QueryProductDetailsParams(productList)
    }
    companion object { fun newBuilder() = Builder() }
}

class BillingFlowParams(val productDetailsParamsList: List<ProductDetailsParams>) {
    class ProductDetailsParams(val productDetails: ProductDetails) {
        class Builder {
            private lateinit var productDetails: ProductDetails
            fun setProductDetails(details: ProductDetails) = apply { productDetails = details }
            fun build() = ProductDetailsParams(productDetails)
        }
        companion object { fun newBuilder() = Builder() }
    }
    class Builder {
        private var list = listOf<ProductDetailsParams>()
        fun setProductDetailsParamsList(params: List<ProductDetailsParams>) = apply { list = params }
        fun build() = BillingFlowParams(list)
    }
    companion object { fun newBuilder() = Builder() }
}

class ConsumeParams(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = ConsumeParams(token)
    }
    companion object { fun newBuilder() = Builder() }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = AcknowledgePurchaseParams(token)
    }
    companion object { fun newBuilder() = Builder() }
}

class QueryPurchaseHistoryParams(val productType: String) {
    class Builder {
        private var type = ""
        fun setProductType(productType: String) = apply { type = productType }
        fun build() = QueryPurchaseHistoryParams(type)
    }
    companion object { fun newBuilder() = Builder() }
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }
    object ProductType { const val INAPP = "inapp" }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(purchasesUpdatedListener: PurchasesUpdatedListener) = apply { listener = purchasesUpdatedListener }
        /**
         * Returns the builder unchanged, so pending purchases are never enabled here, unlike the
         * real builder, which turns on pending-purchase support.
         */
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener!!)
    }

    companion object {
        /** The products the store sells: id to formatted price. */
        private val catalogue = mapOf("monedas_100" to "0,99 €", "monedas_550" to "4,99 €", "monedas_1200" to "9,99 €")
        private val purchases = mutableListOf<Purchase>()
        /** Off: no purchase is paid. Only test code may turn it on. */
        var paying = false
        fun newBuilder(context: Context) = Builder()
    }

    var isReady = false
        private set

    private fun result(code: Int) = BillingResult(code)
    private fun owned(token: String) = purchases.firstOrNull { it.purchaseToken == token && !it.consumed }

    fun startConnection(stateListener: BillingClientStateListener) {
        // Reports OK at once on the calling thread and never calls onBillingServiceDisconnected.
        // The real client binds to the Play Store service, answers later and can disconnect.
        isReady = true
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK))
    }

    fun endConnection() { isReady = false }

    /**
     * Answers before returning, from the fixed catalogue. The real query is asynchronous and reads
     * products from Google Play.
     */
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, responseListener: ProductDetailsResponseListener) {
        val sold = params.productList.filter { it.productType == ProductType.INAPP && it.productId in catalogue }
            .map { ProductDetails(it.productId, ProductDetails.OneTimePurchaseOfferDetails(catalogue.getValue(it.productId))) }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), sold)
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val productId = params.productDetailsParamsList[0].productDetails.productId
        var bought: List<Purchase>? = null
        val outcome = when {
            purchases.any { productId in it.products && !it.consumed } -> result(BillingResponseCode.ITEM_ALREADY_OWNED)
            !paying -> result(BillingResponseCode.USER_CANCELED)
            else -> {
                bought = listOf(Purchase(listOf(productId), UUID.randomUUID().toString()))
                purchases += bought
                result(BillingResponseCode.OK)
            }
        }
        // Shows no purchase screen and calls the listener on the caller's thread before returning.
        // The real flow opens Play's purchase UI and reports through the listener later.
        listener.onPurchasesUpdated(outcome, bought)
        return outcome
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, responseListener: AcknowledgePurchaseResponseListener) {
        responseListener.onAcknowledgePurchaseResponse(result(if (owned(params.purchaseToken) != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED))
    }

    fun consumeAsync(params: ConsumeParams, responseListener: ConsumeResponseListener) {
        val purchase = owned(params.purchaseToken)
        purchase?.consumed = true
        responseListener.onConsumeResponse(result(if (purchase != null) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken)
    }

    fun queryPurchaseHistoryAsync(params: QueryPurchaseHistoryParams, responseListener: PurchaseHistoryResponseListener) {
        val records = if (params.productType == ProductType.INAPP) purchases.map { PurchaseHistoryRecord(it.purchaseToken) } else emptyList()
        responseListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records)
    }
}
