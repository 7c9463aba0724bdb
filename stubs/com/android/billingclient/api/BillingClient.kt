// Stand-in for Google Play Billing, which the registry does not serve and which needs the Play
// Store. It always answers unpaid: it owns no purchases unless a test hands one in through
// setTestPurchases. It serves the products named by the system property
// "alarmclock.billing.products": comma-separated "id:type:priceMicros:currency" entries, type subs or
// inapp.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {
    var isReady = false
        private set

    /**
     * Answers OK at once on the calling thread; the real client binds to the Play Store service
     * and answers later.
     */
    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK, ""))
    }

    fun endConnection() {
        isReady = false
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        // Only purchases handed in by a test are owned, and only when one of their products is
        // configured with the queried type; the real client asks the Play Store.
        val owned = testPurchases.filter { purchase ->
            purchase.products.any { id -> configuredProducts().any { it.productId == id && it.productType == params.productType } }
        }
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK, ""), owned.toMutableList())
    }

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val wanted = params.products.map { it.productId to it.productType }
        val found = configuredProducts().filter { (it.productId to it.productType) in wanted }
        listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK, ""), found.toMutableList())
    }

    /**
     * Always reports USER_CANCELED, to the listener as well, and opens no screen; the real client
     * shows the purchase flow and returns OK once it has launched.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val result = BillingResult(BillingResponseCode.USER_CANCELED, "The store can't be reached")
        listener?.onPurchasesUpdated(result, null)
        return result
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        // A token not handed in by a test gives ITEM_NOT_OWNED; the real client asks the Play
        // Store.
        val purchase = testPurchases.firstOrNull { it.purchaseToken == params.purchaseToken }
        if (purchase == null) {
            listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "unknown token"))
        } else {
            purchase.setAcknowledged(true)
            listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK, ""))
        }
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases(params: PendingPurchasesParams) = this
        fun build() = BillingClient(listener)
    }

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val FEATURE_NOT_SUPPORTED = -2
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object ProductType {
        const val SUBS = "subs"
        const val INAPP = "inapp"
    }

    companion object {
        private val testPurchases = ArrayList<Purchase>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        /** Only tests call this: the purchases the store reports as owned. */
        @JvmStatic
        fun setTestPurchases(purchases: List<Purchase>) {
            testPurchases.clear()
            testPurchases.addAll(purchases)
        }

        /**
         * An entry with fewer than two fields is dropped, a missing price becomes 0 and a missing
         * currency USD; a price that is not a number throws NumberFormatException.
         */
        private fun configuredProducts(): List<ProductDetails> =
            System.getProperty("alarmclock.billing.products").orEmpty().split(',')
                .map { it.trim().split(':') }
                .filter { it.size >= 2 }
                .map { ProductDetails(it[0], it[1], it.getOrElse(2) { "0" }.toLong(), it.getOrElse(3) { "USD" }) }
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String)

class ProductDetails(val productId: String, val productType: String, priceMicros: Long, currency: String) {
    /**
     * A subscription gets exactly one offer with one pricing phase, its base plan id being the
     * product id with '_' turned into '-'. One-time products get no offer details at all, whereas
     * the real class gives them one-time purchase details.
     */
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>? =
        if (productType != BillingClient.ProductType.SUBS) null
        else listOf(SubscriptionOfferDetails(productId.replace('_', '-'), null, "offer-$productId",
            PricingPhases(listOf(PricingPhase(priceMicros, currency)))))

    class SubscriptionOfferDetails(val basePlanId: String, val offerId: String?, val offerToken: String, val pricingPhases: PricingPhases)
    class PricingPhases(val pricingPhaseList: List<PricingPhase>)
    class PricingPhase(val priceAmountMicros: Long, val priceCurrencyCode: String)
}

class BillingFlowParams private constructor(val products: List<ProductDetailsParams>) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails, val offerToken: String?) {
        class Builder {
            private var details: ProductDetails? = null
            private var token: String? = null
            fun setProductDetails(details: ProductDetails) = apply { this.details = details }
            fun setOfferToken(token: String) = apply { this.token = token }
            fun build() = ProductDetailsParams(details!!, token)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var products = listOf<ProductDetailsParams>()
        fun setProductDetailsParamsList(products: List<ProductDetailsParams>) = apply { this.products = products }
        fun build() = BillingFlowParams(products)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class PendingPurchasesParams private constructor() {
    class Builder {
        fun enableOneTimeProducts() = this
        fun build() = PendingPurchasesParams()
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams private constructor(val productType: String) {
    class Builder {
        private var type = BillingClient.ProductType.SUBS
        fun setProductType(type: String) = apply { this.type = type }
        fun build() = QueryPurchasesParams(type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryProductDetailsParams private constructor(val products: List<Product>) {
    class Product private constructor(val productId: String, val productType: String) {
        class Builder {
            private var id = ""
            private var type = BillingClient.ProductType.SUBS
            fun setProductId(id: String) = apply { this.id = id }
            fun setProductType(type: String) = apply { this.type = type }
            fun build() = Product(id, type)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var products = listOf<Product>()
        fun setProductList(products: List<Product>) = apply { this.products = products }
        fun build() = QueryProductDetailsParams(products)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: MutableList<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}
