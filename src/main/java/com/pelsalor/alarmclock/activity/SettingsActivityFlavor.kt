/*
 * Listens to BillingManager. Once setup finishes, it queries details for the no-ads SKU. On each
 * purchase update, a "removeads" purchase turns ads off and hides both the button and the banner;
 * otherwise the button starts the purchase flow.
 */
package com.pelsalor.alarmclock.activity

import android.view.View
import android.widget.FrameLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsResponseListener
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.app.prefs
import com.pelsalor.alarmclock.billing.BillingManager

class SettingsActivityFlavor(val settingsActivity: SettingsActivity): BillingManager.BillingUpdatesListener {
    val billingManager: BillingManager = BillingManager(settingsActivity, this)
    val bNoAds: FrameLayout = settingsActivity.findViewById(R.id.bNoAds)

    override fun onBillingClientSetupFinished() {
        // The response listener ignores its results; the query itself is all that happens here.
        billingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, billingManager.noAdsSkuList, SkuDetailsResponseListener { _, _ -> })
    }

    override fun onPurchasesUpdated(purchases: List<Purchase>) {
        purchases.forEach {

        }
        purchases.forEach {
            when (it.sku) {
                "removeads" -> {
                    prefs.prefs.edit().putBoolean("ads_off", true).apply()
                    bNoAds.visibility = View.GONE
                    settingsActivity.hideBanner()
                }
            }
        }
        // This runs after the loop, so a purchase in this batch hides the button instead of
        // binding a click to it.
        if (!prefs.areAdsOff) bNoAds.setOnClickListener { billingManager.initiatePurchaseFlow("removeads", BillingClient.SkuType.INAPP) } else bNoAds.visibility = View.GONE
    }

}
