/*
 * Checks the paywall screen against billing products given through a system property before the
 * app starts. Each product is listed as id, type, price in millionths and currency; for example,
 * 2000000 with USD is shown as $2.00. The class-level setup also clears BillingManager's singleton
 * field, so the app builds a new one for this class. The teardown removes the property again.
 */
package com.pelsalor.alarmclock

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import billing.BillingManager
import com.pelsalor.alarmclock.activity.PaywallActivity
import com.pelsalor.alarmclock.app.AlarmApp
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    companion object {
        // Set before the app starts: its start connects billing, which asks for the products.
        @JvmStatic
        @BeforeClass
        fun products() {
            System.setProperty("alarmclock.billing.products", "premium_month:subs:2000000:USD,premium_year:subs:12000000:USD,removeads:inapp:3000000:USD")
            // A device starts each run in a new process. Robolectric keeps BillingManager's
            // singleton from earlier test classes, whose LiveData may hold a post that was dropped
            // when an earlier test ended, so the app here starts with a new one.
            BillingManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        }

        @JvmStatic
        @AfterClass
        fun noProducts() {
            System.clearProperty("alarmclock.billing.products")
        }
    }

    @Before
    fun usLocale() {
        // Each test pins the default locale to US, so amounts format with a dollar sign and the
        // dot as decimal separator.
        Locale.setDefault(Locale.US)
    }

    private fun open(): PaywallActivity {
        val paywall = Robolectric.buildActivity(PaywallActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return paywall
    }

    /**
     * Reads a TextView's text as a plain String for comparing with expected labels.
     */
    private fun text(paywall: PaywallActivity, id: Int) = paywall.findViewById<TextView>(id).text.toString()

    @Test
    fun showsFeaturesPlansPricesAndTheYearlySaving() {
        // Four feature rows are expected. The year plan costs $12.00, which is $1.00 a month.
        // Twelve months of the $2.00 plan make $24.00, and 12 out of 24 gives Save 50%.
        val paywall = open()
        assertEquals(4, paywall.findViewById<RecyclerView>(R.id.rvFeatures).adapter!!.itemCount)
        assertEquals("$2.00", text(paywall, R.id.monthPrice))
        assertEquals("$24.00", text(paywall, R.id.monthPriceForYear))
        assertEquals("$12.00", text(paywall, R.id.yearPrice))
        assertEquals("$1.00 / month", text(paywall, R.id.yearPricePerMonth))
        assertEquals("Save 50%", text(paywall, R.id.yearSaving))
        assertEquals("$2.00 a month", text(paywall, R.id.monthPlan))
    }

    @Test
    fun tappingAPlanSelectsItAndCloseFinishes() {
        val paywall = open()
        // Selecting the month plan must deselect the year plan. Close then finishes the screen.
        paywall.findViewById<View>(R.id.monthPlan).performClick()
        assertTrue(paywall.findViewById<View>(R.id.monthPlan).isSelected)
        assertFalse(paywall.findViewById<View>(R.id.yearPlan).isSelected)
        paywall.findViewById<View>(R.id.bClose).performClick()
        assertTrue(paywall.isFinishing)
    }

    @Test
    fun subscribeLaunchesThePurchaseAndAnUnpaidStoreUnlocksNothing() {
        val paywall = open()
        // Subscribe starts a purchase. Because the store never completes payment, premium stays
        // off and the paywall stays open.
        paywall.findViewById<View>(R.id.bSubscribe).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(AlarmApp.helper.hasPremium())
        assertFalse(paywall.isFinishing)
    }
}
