package billing

import android.app.Activity
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails

/** Starts the store's purchase flow for a plan; its answer reaches BillingManager.onPurchasesUpdated. */
class BillingFlow(private val manager: BillingManager) {
    fun launchPurchase(activity: Activity, productDetails: ProductDetails) {
        val product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
        productDetails.subscriptionOfferDetails?.firstOrNull()?.let { product.setOfferToken(it.offerToken) }
        val params = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(product.build())).build()
        manager.billingClient.launchBillingFlow(activity, params)
    }
}
