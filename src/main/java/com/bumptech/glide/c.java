package com.bumptech.glide;

import com.android.billingclient.api.BillingClient;

/** Small shared helpers of the billing and coroutine code. */
public final class c {
    private c() {
    }

    /** A Play Billing answer that a correct request should never get. */
    public static boolean j(int responseCode) {
        return responseCode == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                || responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                || responseCode == BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
    }

    /** A coroutine step's result: a failure is thrown again. */
    public static void p(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }
}
