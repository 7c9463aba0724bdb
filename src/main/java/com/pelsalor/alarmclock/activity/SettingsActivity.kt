/*
 * Lists the settings rows in an adapter that gets this activity and its list, and routes the
 * privacy link and the back button through one listener type with different integers. The back key
 * reuses the back button's listener, and showSubscriptionDialog chooses between the store's
 * subscription page and the paywall from the SKUs the helper reports as owned.
 */
package com.pelsalor.alarmclock.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.alarm.ui.BannerActivity
import app.alarm.ui.SettingsClickListener
import app.alarm.adapters.SettingsAdapter
import app.util.AppUtils
import com.pelsalor.alarmclock.R
import repository.AlarmRepository

/** The settings: subscription, personalization, rate, contact, share and the privacy link. */
class SettingsActivity : BannerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        val list = findViewById<RecyclerView>(R.id.rvSettings)
        list.adapter = SettingsAdapter(this, list, this)
        findViewById<View>(R.id.tvPrivacy).setOnClickListener(SettingsClickListener(this, 0))
        findViewById<View>(R.id.ib_back).setOnClickListener(SettingsClickListener(this, 1))
    }

    /**
     * super.onBackPressed is not called; Back does whatever the ib_back listener with the same
     * integer does, so both paths behave alike.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = SettingsClickListener(this, 1).onClick(findViewById(R.id.ib_back))

    /** The subscription row: the offer for an unpaid user, the store's subscription page for a subscriber. */
    fun showSubscriptionDialog() {
        val helper = AlarmRepository.helper()
        when {
            // The yearly SKU is checked first, so a user holding both is sent to the yearly page.
            helper.hasSku("premium_year") -> AppUtils.openSubscriptions(this, "premium_year")
            helper.hasSku("premium_month") -> AppUtils.openSubscriptions(this, "premium_month")
            else -> startActivity(Intent(this, PaywallActivity::class.java))
        }
    }
}
