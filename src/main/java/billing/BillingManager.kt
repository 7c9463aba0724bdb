/*
 * Connects to Play Billing, publishes product details for the subscription and one-time SKUs, and
 * mirrors purchase state into boolean preferences keyed by SKU through AlarmApp.helper. Control
 * starts when the lifecycle's onCreate builds the client and starts a connection.
 * onBillingSetupFinished then queries product details and existing purchases, and
 * onPurchasesUpdated delivers new purchases. Every purchase list funnels into processPurchases,
 * which runs on an IO coroutine, checks signatures, writes preferences and acknowledges
 * unacknowledged purchases with retries. Disconnections reconnect on the main thread after a
 * doubling delay, which a successful setup resets. The client field must be set by onCreate before
 * any other callback touches it.
 */
package billing

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.pelsalor.alarmclock.app.AlarmApp

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.io.IOException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.SignatureException

/**
 * Acts as the listener for every Play Billing callback it registers, so all responses route back
 * into this one instance; getInstance hands out a single shared object.
 */
class BillingManager(val app: AlarmApp) : DefaultLifecycleObserver,
    PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener,
    PurchasesResponseListener {

    /**
     * Delay before the next reconnect after a disconnect. onBillingServiceDisconnected doubles it
     * up to 15 minutes, and an OK setup resets it to 1000 ms.
     */
    private var retryDelayMs = 1_000L // Start with 1 second, will exponential backoff


    /**
     * Assigned only in onCreate; any callback or call that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var billingClient: BillingClient

    // Create a new scope for our billing operations
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Used to remember which purchases we have already handled
    private var lastPurchases: List<Purchase>? = null


    /**
     * Holds only the list from the most recent OK product-details response, because each such
     * response clears it before adding.
     */
    private val productDetails = ArrayList<ProductDetails>()
    /**
     * These LiveData values are set with postValue, so billing callbacks on any thread can update
     * them; all three become null when a response lists no products.
     */
    val monthlyPremium = MutableLiveData<ProductDetails?>()
    val yearlyPremium = MutableLiveData<ProductDetails?>()
    private val removeAdsPurchase = MutableLiveData<ProductDetails?>()


    override fun onCreate(owner: LifecycleOwner) {

        // Pending purchases are enabled for one-time products, so those can arrive in PENDING
        // state, and applyPurchase sets them false until they become PURCHASED.
        billingClient = BillingClient.newBuilder(app)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        // startConnection reports back through onBillingSetupFinished or
        // onBillingServiceDisconnected on this same object.
        if (!billingClient.isReady) {
            billingClient.startConnection(this)
        }


    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Ends the connection only when the client reports ready; otherwise nothing is done.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)

    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)


    }


    /*
    PHASE 1: Request product details from Play Billing
 */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        // Only an OK setup triggers queries; any other setup code leads to no further action in
        // this method.
        if (responseCode == BillingResponseCode.OK) {
            // The billing client is ready.
            retryDelayMs = 1_000L

            // Query the product details for subscriptions and one-time products
            if (subscriptionSkus.isNotEmpty()) {
                // Subscriptions and one-time products are queried separately, so
                // onProductDetailsResponse runs once per product type.
                queryProducts(ProductType.SUBS, subscriptionSkus)
            }
            if (inAppSkus.isNotEmpty()) {
                queryProducts(ProductType.INAPP, inAppSkus)
            }

            // When the client is not ready at this point, another connection is started, and on
            // success it runs this whole method again.
            if (!billingClient.isReady) {
                Log.e(TAG, "querySubscriptionPurchases: BillingClient is not ready")
                billingClient.startConnection(this)
            } else {
                val params =
                    QueryPurchasesParams.newBuilder()
                        .setProductType(ProductType.SUBS)
                        .build()

                // The SUBS result goes to onQueryPurchasesResponse, which passes
                // isPurchaseUpdate=false so that subscriptions missing from the result get
                // switched off.
                billingClient.queryPurchasesAsync(params, this)

            }
            if (!billingClient.isReady) {
                Log.e(TAG, "queryOneTimeProductPurchases: BillingClient is not ready")
                billingClient.startConnection(this)
            } else {
                val params =
                    QueryPurchasesParams.newBuilder()
                        .setProductType(ProductType.INAPP)
                        .build()
                // One-time products only turn on: their answer must not switch subscriptions off.
                billingClient.queryPurchasesAsync(params) { result, purchases ->
                    if (result.responseCode == BillingResponseCode.OK) processPurchases(purchases, true)
                }

            }

        }
    }

    /**
     * Builds one product entry per SKU, all of the given type; the result arrives at
     * onProductDetailsResponse.
     */
    private fun queryProducts(productType: String, skus: List<String>) {
        val productList = skus.map { id: String ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(id)
                .setProductType(productType)
                .build()
        }


        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()


        billingClient.queryProductDetailsAsync(params, this)
    }

    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        // The billing client is ready.
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        // On OK, both the stored list and the published LiveData are replaced. Other codes are
        // only logged: at warning level for the codes isUnexpectedResponse names, and at error
        // level for the rest.
        when (responseCode) {
            BillingResponseCode.OK -> {
                productDetails.clear()
                productDetails.addAll(productDetailsList)
                processProductDetails(productDetailsList)
            }


            else -> {
                if (isUnexpectedResponse(responseCode)) {
                    val error = "onProductDetailsResponse - Unexpected error: $responseCode $debugMessage"
                    Log.w(TAG, error)
                } else {
                    val error = "onProductDetailsResponse: $responseCode $debugMessage"
                    Log.e(TAG, error)
                }
            }
        }
    }

    /**
     * An empty list is logged as an error and is then published like any other list, which nulls
     * all three LiveData values.
     */
    private fun processProductDetails(products: List<ProductDetails>) {
        if (products.isEmpty()) {
            Log.e(TAG, "processProductDetails: Found 0 ProductDetails.")

            publishProducts(emptyList())
        } else {
            // Now that we have products, publish them.
            publishProducts(products)
        }


    }

    /**
     * Matches products by type and exact id, and skips any product that fits none of the three.
     * Because an empty list nulls all three values, an empty SUBS response also clears
     * removeAdsPurchase.
     */
    private fun publishProducts(products: List<ProductDetails>) {

        if (products.isEmpty()) {
            monthlyPremium.postValue(null)
            yearlyPremium.postValue(null)
            removeAdsPurchase.postValue(null)
            return
        }

        // For example, a SUBS response with premium_month and premium_year posts both
        // monthlyPremium and yearlyPremium and leaves removeAdsPurchase untouched.
        for (product in products) {
            when (product.productType) {
                ProductType.SUBS -> {
                    if (product.productId == "premium_month") {
                        val premiumProduct = product
                        monthlyPremium.postValue(premiumProduct)

                    }
                    if (product.productId == "premium_year") {
                        val premiumProduct = product
                        yearlyPremium.postValue(premiumProduct)

                    }
                }

                ProductType.INAPP -> {
                    if (product.productId == "removeads") {
                        val proProduct = product
                        removeAdsPurchase.postValue(proProduct)

                    }
                }

            }
        }


    }

    /*
        PHASE 2: Get an update on Active Purchases.
     */
    override fun onQueryPurchasesResponse(billingResult: BillingResult, purchasesList: MutableList<Purchase>) {

        // Only a successful answer is a full query result. Passing false lets subscriptions
        // missing from it be switched off.
        if (billingResult.responseCode != BillingResponseCode.OK) return
        processPurchases(purchasesList, false)
    }


    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        val debugMessage = billingResult.debugMessage

        // Only an OK result with a non-null list is processed, as an update that can switch
        // products on but never switches missing ones off. Codes not listed here are ignored
        // without logging.
        when (val responseCode = billingResult.responseCode) {
            BillingResponseCode.OK -> {
                // Will handle signature verification, acknowledgement, and updating the local state
                purchases?.apply { processPurchases(this, true) }
            }

            BillingResponseCode.USER_CANCELED -> {
                // Handle an error caused by a user cancelling the purchase flow.
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase")
            }

            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // Handle an error caused by a user trying to make a purchase when they already own
                // this item.
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item")
            }

            BillingResponseCode.DEVELOPER_ERROR -> {
                Log.e(
                    TAG,
                    "onPurchasesUpdated: Developer error means that Google Play " +
                            "does not recognize the configuration. If you are just getting started, " +
                            "make sure you have configured the application correctly in the " +
                            "Google Play Console. The product ID must match and the APK you " +
                            "are using must be signed with release keys."
                )
            }
        }
    }

    /*
        PHASE 3: Process the purchases and update the local state.
     */
    private fun processPurchases(purchases: List<Purchase>, isPurchaseUpdate: Boolean) {
        // Skips a list equal to the one processed last, so repeated callbacks with the same
        // purchases do not rerun the work below; List equality compares elements in order with
        // Purchase.equals.
        if (purchases == lastPurchases) return
        if (!purchases.equals(lastPurchases)) lastPurchases = purchases

        // The work runs on the IO scope, and the SupervisorJob keeps a failure in one launch from
        // cancelling later ones.
        scope.launch {
            // A purchase joins a group if any of its products is in that group's SKU list, so one
            // purchase can land in both groups.
            val activeSubscriptions = purchases.filter {
                it.products.any { sku -> sku in subscriptionSkus }
            }
            val oneTimePurchases = purchases.filter {
                it.products.any { sku -> sku in inAppSkus }
            }

            // If it's not a purchase update, we may need to mark some subscriptions as inactive
            if (!isPurchaseUpdate) {
                // With a full query result, each subscription SKU absent from it is set false. For
                // example, if only premium_year is present, premium_month becomes false and
                // premium_year is left to the per-purchase loop below.
                val activeSkus = activeSubscriptions.flatMap(Purchase::getProducts)
                subscriptionSkus.forEach { sku ->
                    if (sku !in activeSkus) {
                        AlarmApp.helper.setBooleanPref(sku, false)
                    }
                }
                
                // Check one-time purchases for inconsistencies
                val activeInAppPurchases = oneTimePurchases.flatMap(Purchase::getProducts)
                Log.d(TAG, "Processing IAP purchases: found ${activeInAppPurchases.size} purchases, checking ${inAppSkus.size} products")
                // This step only ever sets one-time SKUs true. A SKU that helper.hasSku reports as
                // bought, but that the query lacks, is not written.
                inAppSkus.forEach { sku ->
                    val wasBought = AlarmApp.helper.hasSku(sku)
                    val isCurrentlyBought = sku in activeInAppPurchases
                    Log.d(TAG, "IAP $sku: wasBought=$wasBought, isCurrentlyBought=$isCurrentlyBought")
                    if (!isCurrentlyBought && wasBought) {
                        // Missing from Google Play but bought before: the local state is kept
                        Log.w(TAG, "IAP $sku not found in Google Play but was previously bought - keeping local state")
                    } else if (isCurrentlyBought) {
                        // Purchase is confirmed, ensure local state is correct
                        Log.d(TAG, "IAP $sku confirmed in Google Play")
                        AlarmApp.helper.setBooleanPref(sku, true)
                    }
                }
            }

            // Process each purchase
            purchases.forEach { purchase ->
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // Only PURCHASED purchases are checked against the signature; with an invalid
                    // one nothing is written and nothing is acknowledged. Any other state, such as
                    // PENDING, goes straight to applyPurchase, which sets its SKUs false.
                    val isSigValid = verifyValidSignature(purchase.originalJson, purchase.signature)
                    if (isSigValid) {
                        applyPurchase(purchase)

                        if (purchase.products.any { sku -> sku in noProducts }) {
                            // No backend calls needed
                        }

                        // acknowledgePurchase suspends inside this coroutine, so purchases are
                        // acknowledged one at a time, and each finishes its retries before the
                        // next purchase is handled.
                        if (!purchase.isAcknowledged) {
                            acknowledgePurchase(purchase)
                        }
                    } else {
                        Log.e(TAG, "Invalid signature. Check to make sure your public key is correct.")
                    }
                } else applyPurchase(purchase)
            }
        }
    }

    /**
     * Writes one preference per product in the purchase, true only for PURCHASED. For example, a
     * PENDING removeads purchase sets removeads to false.
     */
    private fun applyPurchase(purchase: Purchase) {
        purchase.products.forEach { sku ->
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) { // grant entitlement to the user.
                // Enable the product for the user.

                AlarmApp.helper.setBooleanPref(sku, true)
            } else {
                Log.e(TAG, "Purchase in unpurchased state: ${purchase.purchaseState}")
                AlarmApp.helper.setBooleanPref(sku, false)
            }
        }
    }

    /*
        Acknowledges the purchase, retrying after transient errors.
     */

    private suspend fun acknowledgePurchase(purchase: Purchase) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        // Attempts are counted from 1 and the loop stops before 4, so at most three acknowledge
        // requests are sent.
        var retries = 1

        while (retries < 4) {
            // The callback is bridged into the coroutine with a CompletableDeferred, so await
            // suspends until the client answers.
            val deferred = CompletableDeferred<BillingResult>()
            billingClient.acknowledgePurchase(params) { result: BillingResult ->
                deferred.complete(result)
            }
            val acknowledgeResult = deferred.await()
            val responseCode = acknowledgeResult.responseCode

            when {
                // OK also sets the purchase's SKUs true, although applyPurchase in
                // processPurchases has already done so.
                responseCode == BillingResponseCode.OK -> {
                    // Purchase acknowledged
                    Log.i(TAG, "Acknowledge success - token: ${purchase.purchaseToken}")

                    // grant the entitlement to the customer
                    purchase.products.forEach { sku ->
                        AlarmApp.helper.setBooleanPref(sku, true)
                    }
                    return
                }

                // ITEM_ALREADY_OWNED ends the loop without writing any preferences.
                responseCode == BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    Log.i(TAG, "Token ${purchase.purchaseToken} is already owned.")
                    return
                }

                // Transient codes wait 2^retries × 500 ms before the next attempt: 1000 ms after
                // the first, 2000 ms after the second and 4000 ms after the third, which then ends
                // the loop. The retry warning is logged only for the first two attempts.
                responseCode in setOf(BillingResponseCode.ERROR, BillingResponseCode.SERVICE_DISCONNECTED) -> {
                    // Retry to acknowledge.
                    delay(Math.pow(2.0, retries.toDouble()).toLong() * 500L)
                    if (retries < 3) {
                        Log.w(
                            TAG,
                            "Retrying($retries) to acknowledge for token ${purchase.purchaseToken} - " +
                                    "code: ${acknowledgeResult.responseCode}, " +
                                    "message: ${acknowledgeResult.debugMessage}"
                        )
                    }
                }

                // This branch logs without returning, so the loop goes on to its next attempt.
                // Codes that match no branch, such as USER_CANCELED, also move straight to the
                // next attempt.
                responseCode in setOf(
                    BillingResponseCode.SERVICE_UNAVAILABLE,
                    BillingResponseCode.BILLING_UNAVAILABLE,
                    BillingResponseCode.DEVELOPER_ERROR
                ) || isUnexpectedResponse(responseCode) -> {
                    Log.e(
                        TAG, "Failed to acknowledge for token ${purchase.purchaseToken} - " +
                                "code: ${acknowledgeResult.responseCode}, " +
                                "message: ${acknowledgeResult.debugMessage}"
                    )
                }
            }
            retries++
        }
    }

    companion object {
        private const val TAG = "bla"

        /**
         * Volatile, so a value written inside the synchronized block of getInstance is seen by
         * threads that read it without taking the lock.
         */
        @Volatile
        private var instance: BillingManager? = null

        /**
         * Lets reconnects scheduled by onBillingServiceDisconnected run on the main thread after
         * their delay.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        /** A Play Billing answer that a correct request should never get. */
        private fun isUnexpectedResponse(responseCode: Int) =
            responseCode == BillingResponseCode.FEATURE_NOT_SUPPORTED ||
                responseCode == BillingResponseCode.ITEM_ALREADY_OWNED ||
                responseCode == BillingResponseCode.ITEM_NOT_OWNED

        /*
            SKU ids. These must match what was entered in the Google Play Console.
         */
        val subscriptionSkus = listOf(
            "premium_month", "premium_year"
        )
        /**
         * These SKU lists build the product queries and sort purchases into subscription and
         * one-time groups; each id is also the preference key written through AlarmApp.helper.
         */
        val inAppSkus = listOf("removeads")

        // SKUs for our products: none
        private val noProducts = listOf<String>()

        /**
         * Uses double-checked locking. The unlocked read serves the common case, and the second
         * read inside the lock stops two threads from both creating an instance; the app passed on
         * later calls is ignored.
         */
        fun getInstance(app: AlarmApp): BillingManager {
            return instance ?: synchronized(this) {
                instance ?: BillingManager(app).also { instance = it }
            }
        }
    }

    /**
     * Each reconnect uses the delay before doubling, so successive disconnects wait 1000 ms, 2000
     * ms, 4000 ms and so on, capped at 900000 ms.
     */
    override fun onBillingServiceDisconnected() {
        // Enhanced retry logic with exponential backoff
        mainHandler.postDelayed({ billingClient.startConnection(this) }, retryDelayMs)
        retryDelayMs = minOf(retryDelayMs * 2, 15 * 60 * 1_000L) // Max 15 minutes
    }

    /*
        Verifies the purchase signature locally.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        // Returns false when the signed data or the signature is empty, before any crypto work is
        // done.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsyG17CNeKJz20FYStLu4l9w3wRoAVxNikvcE4A2Q6mQaaAg92qkoNQ+zXV6APk55h94o1sa+x4kXloYnWZPUhtkpi4H9Pwa2SEeX3jNxIukuRMKBQtgW+U6DIkpMmVWCIxpktDYRsmxdqUOi89YNaGx2mITmpat1Pyjemu7KRrUoNoyPxpFQIRa5Ixq3RJlH+jbfaNUW+XW7fTIQntZ/L+VSFFC9ee6sJozN6ivQWVHC/lqC7PEPK5j1A9Mea6fG9vws7aLRUdufRYlRE5SB8lq1ZAMA5xNDJKHEa1jlaqMCtJzbnDRR6AoavymZPq8l5O8A3sqSVQ9SqZjBteQSsQIDAQAB") || TextUtils.isEmpty(
                signature
            )
        ) {
            return false
        }
        return try {
            // Verifies the UTF-8 bytes of the purchase JSON with SHA1withRSA, using the key from
            // LicenseKey.publicKey().
            val key = LicenseKey.publicKey()
            // Malformed Base64 throws IllegalArgumentException, which the catch below turns into
            // false.
            val signatureBytes = Base64.decode(signature, Base64.DEFAULT)
            val sig = Signature.getInstance("SHA1withRSA")
            sig.initVerify(key)
            sig.update(signedData.toByteArray())
            if (!sig.verify(signatureBytes)) {
                return false
            }
            true
        } catch (e: NoSuchAlgorithmException) {
            // A missing algorithm is rethrown unchecked instead of being reported as an invalid
            // signature; key and signature errors return false.
            throw RuntimeException(e)
        } catch (e: InvalidKeyException) {
            false
        } catch (e: SignatureException) {
            false
        } catch (e: IllegalArgumentException) {
            false
        } catch (e: IOException) {
            false
        }
    }
}
