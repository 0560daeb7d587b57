package com.privera.strikermanager3

import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams

// actualizarPrecios() - Construye un JSON con los precios formateados de los productos
// y los envía al WebView llamando a marco.actualizarPrecioss en JS
fun MainActivity.actualizarPrecios(){
    var json = "{"
    var separator = ""
    for ((id, prod) in productMap) {
        val offerDetails =prod.oneTimePurchaseOfferDetails
        val price = offerDetails?.formattedPrice ?: ""
        json+=separator+"\""+id+"\": \""+price+"\""
        separator=","
    }
    json+="}"
    Log.d("strikermanager32","javascript: marco.actualizarPrecioss")
    Log.d("strikermanager32",json)
    runOnUiThread { myWebView.evaluateJavascript("javascript: marco.actualizarPrecioss('$json');", null) }
}
// getProducts(prods) - Consulta los productos de Google Play Billing por sus IDs
// - Usa queryProductDetailsAsync con la lista 'prods'
// - Rellena productMap
// - Al finalizar, actualiza los precios en la WebView con actualizarPrecios()
fun MainActivity.getProducts(prods: List<String>){
    Log.d("strikermanager32","getProducts inicio")
    if (productMap.isNotEmpty()){
        // Ya se tienen los detalles de los productos
        actualizarPrecios()
        return
    }
    // crear el array  prods
    fun createProducts(prods: List<String>): List<QueryProductDetailsParams.Product> {
        return prods.map { prodname ->
            QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(prodname)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
        }
    }
    // QUERY DE PRODUCTOS
    val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(createProducts(prods))
            .build()

    billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
        Log.d("strikermanager32","queryProductDetailsAsync"+billingResult.responseCode)
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            for (skuDetails in productDetailsList) {
                Log.d("strikermanager32","SKU Details: $skuDetails")
                skuDetails?.let {
                    val sku = it.productId
                    productMap[sku] = it
                }
            }
            actualizarPrecios()
        } else {
            Log.d("strikermanager32","!!!Error getting available Products to buy: " + billingResult.responseCode + " " + billingResult.debugMessage)
        }
    }
}
// purchase(product) - Inicia el flujo de compra de un producto concreto
// - Recupera el ProductDetails desde productMap por su ID
// - Construye los parámetros de compra y lanza launchBillingFlow
fun    MainActivity.purchase(product: String) {
    Log.d("strikermanager32","MainActivity.purchase "+product)
    val prod=productMap[product]!!
    Log.d("strikermanager32","MainActivity.purchase prod ="+prod)
    val productDetailsParamsList =
            listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(prod)
                            .build()
            )
    val billingFlowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()
    billingClient.launchBillingFlow(this, billingFlowParams)
}
// consumeProd(t) - Consume una compra (token t) y la marca como consumida
// - Cuando el consumo se completa, registra el resultado en logs (callback usado aquí)
fun    MainActivity.consumeProd(t:String){
    Log.d("strikermanager32","consume Token: " + t + "  ")
    val params = ConsumeParams.newBuilder().setPurchaseToken(t).build()
    billingClient.consumeAsync(params) { billingResult, outToken ->
        Log.d("strikermanager32","consumeAsync successful. Token: " + t + "  ")    }
}
// consumeOld() - Recupera el historial de compras in-app y consume todas las compras antiguas
// - Usa queryPurchaseHistoryAsync con QueryPurchaseHistoryParams (producto type inapp)
// - Para cada token encontrado, llama a consumeProd(token)
fun    MainActivity.consumeOld(){
    Log.d("strikermanager32","QueryPurchaseHistoryParams ")
    val params = QueryPurchaseHistoryParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
    billingClient.queryPurchaseHistoryAsync(params.build()) { billingResult, list ->
        Log.d("strikermanager32","QueryPurchaseHistoryParams2   "+billingResult.responseCode);
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list!=null) {
            for (purchaseHistoryRecord in list) {
                val t=purchaseHistoryRecord.purchaseToken
                Log.d("strikermanager32","queryPurchaseHistoryAsync "+t)
                consumeProd(t)
            }
        }
    }
}
// remotelog(l) - Envía una línea de log al servidor mediante una petición fetch desde la WebView
fun    MainActivity.remotelog(l:String){
    val l2 = java.net.URLEncoder.encode(l, java.nio.charset.StandardCharsets.UTF_8.toString())
    runOnUiThread {
        myWebView.evaluateJavascript(
            "javascript:fetch('/android/callback.php?t=${l2}&p=log')",
            null
        )
    }
}
// billing() - Inicializa el cliente de Google Play Billing y su PurchasesUpdatedListener
// - Crea el BillingClient usando el contexto de la Activity y habilita pending purchases
// - Implementa el listener de compras: por cada compra válida hace acknowledgePurchase
// - Envía a la WebView el token y sku de la compra mediante JS (marco.cargaToken)
// - Cuando ocurren errores, intenta consumir compras antiguas (consumeOld)
fun MainActivity.billing(){
    val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        Log.d("strikermanager32","on purchase updated del billing "+billingResult.responseCode)
        remotelog("on purchase updated del billing "+billingResult.responseCode)
        // Iteramos cada compra confirmada; para cada una hacemos acknowledge y notificamos la WebView
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                run {
                    val token=purchase.purchaseToken
                    val sku = purchase.products.get(0)
                    Log.d("strikermanager32","Purchase successful. Token: " + token+ "  Sku: " + sku)

                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(token)
                            .build()

                    billingClient.acknowledgePurchase(acknowledgePurchaseParams)
                    { billingResult ->
                        remotelog("billingResult "+billingResult.responseCode)
                        if(billingResult.responseCode== BillingClient.BillingResponseCode.OK) {
                            // ✅ Compra confirmada, continúa flujo
                            Log.d("strikermanager32","Compra confirmada, continuar flujo")

                        } else {
                            // ❌ Error en la confirmación
                            consumeOld()
                        }
                    }
                    runOnUiThread{myWebView.evaluateJavascript("javascript: marco.cargaToken('${sku}', '$token','android');", null);}
                }
            }

        }else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
            // Si el código de respuesta indica que el cliente ya posee el artículo,
            // intentamos consumir la compra antigua para poder comprar de nuevo.
            consumeOld()
        }else if(billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Compra cancelada por el usuario: no se hace nada
        }else {
            consumeOld()
        }
    }
    billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build()
}
