/*
 * Robolectric tests of premium and ad-removal state. System properties give the store's product
 * list, and BillingClient.setTestPurchases sets what the store reports. restart reruns the app's
 * onCreate so that billing connects and reads them, and each sleep followed by draining the main
 * looper lets purchase handling finish before the helper's flags are checked.
 */
package com.pelsalor.alarmclock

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

    /** The app starts again with the store's products and purchases set: its start connects billing. */
    private fun restart() {
        // Alarms are cleared so that onCreate's reload does not add to the ones already in memory.
        app.alarms.clear()
        app.onCreate()
    }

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
            restart()
            // isReady right after restart shows billing connected during onCreate, before any
            // sleep.
            assertTrue(app.billingManager().billingClient.isReady)
            Thread.sleep(200)
            ShadowLooper.idleMainLooper()
            // The app's license key must load as an RSA key, and a purchase whose signature it
            // does not verify must leave premium off.
            assertEquals("RSA", billing.LicenseKey.publicKey().algorithm)
            assertFalse(AlarmApp.helper.hasPremium())
        } finally {
            System.clearProperty("alarmclock.billing.products")
        }
    }

    @Test
    fun oneTimeProductsAnswerDoesNotSwitchSubscriptionsOff() {
        System.setProperty("alarmclock.billing.products", "premium_year:subs:9990000:USD,removeads:inapp:2990000:USD")
        try {
            // Both subscriptions start owned, but the store reports only the year one, so the
            // month flag is cleared while the one-time product answer leaves the year flag on.
            AlarmApp.helper.setBooleanPref("premium_year", true)
            AlarmApp.helper.setBooleanPref("premium_month", true)
            BillingClient.setTestPurchases(listOf(
                Purchase("{}", "bm90IGEgc2lnbmF0dXJl", listOf("premium_year"), "year-token", Purchase.PurchaseState.PURCHASED)
            ))
            restart()
            Thread.sleep(300)
            ShadowLooper.idleMainLooper()
            assertTrue(AlarmApp.helper.hasSku("premium_year"))
            assertFalse(AlarmApp.helper.hasSku("premium_month"))
        } finally {
            System.clearProperty("alarmclock.billing.products")
        }
    }
}
