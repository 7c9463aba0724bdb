package com.bumptech.glide

import com.android.billingclient.api.BillingClient.BillingResponseCode

/** Small shared helpers of the billing and coroutine code. */
object c {
    /** A Play Billing answer that a correct request should never get. */
    @JvmStatic
    fun j(responseCode: Int): Boolean = responseCode == BillingResponseCode.FEATURE_NOT_SUPPORTED ||
        responseCode == BillingResponseCode.ITEM_ALREADY_OWNED ||
        responseCode == BillingResponseCode.ITEM_NOT_OWNED
}
