package com.pelsalor.alarmclock

import androidx.lifecycle.ProcessLifecycleOwner
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.pelsalor.alarmclock.app.AlarmApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val app = RuntimeEnvironment.getApplication() as AlarmApp

    @After
    fun noPurchases() = BillingClient.setTestPurchases(emptyList())

    @Test
    fun startsUnpaid() {
        ShadowLooper.idleMainLooper()
        assertFalse(AlarmApp.helper.hasPremium())
        assertFalse(AlarmApp.helper.hasAdsRemoved())
    }

    @Test
    fun purchaseWithoutTheStoreSignatureUnlocksNothing() {
        System.setProperty("alarmclock.billing.products", "premium_year:subs:9990000:USD")
        try {
            BillingClient.setTestPurchases(listOf(
                Purchase("{\"productId\":\"premium_year\"}", "bm90IGEgc2lnbmF0dXJl", listOf("premium_year"), "token", Purchase.PurchaseState.PURCHASED)
            ))
            // As the process lifecycle does on start: BillingManager connects.
            app.billingManager().onCreate(ProcessLifecycleOwner.get())
            assertTrue(app.billingManager().billingClient.isReady)
            Thread.sleep(200)
            ShadowLooper.idleMainLooper()
            assertEquals("RSA", com.bumptech.glide.d_2.f().algorithm)
            assertFalse(AlarmApp.helper.hasPremium())
        } finally {
            System.clearProperty("alarmclock.billing.products")
        }
    }
}
