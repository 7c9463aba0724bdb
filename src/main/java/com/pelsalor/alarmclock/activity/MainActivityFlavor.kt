/*
 * Links the main screen to ads and consent. It keeps the floating action button above the banner,
 * requests consent status at start, and shows interstitials from counters kept in prefs. fabInitY
 * is shared by the posted runnable and the layout listener. The listener moves the button only
 * after the runnable has recorded its starting y.
 */
package com.pelsalor.alarmclock.activity

import android.content.Intent
import android.view.View
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.consent.DebugGeography
import com.google.android.gms.ads.AdView
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.ads.AdManager
import com.pelsalor.alarmclock.app.prefs

class MainActivityFlavor(val mainActivity: MainActivity) {
    val adBanner: AdView = mainActivity.findViewById<AdView>(R.id.adView)
    /**
     * A value of 0 means the button's resting y has not been measured yet.
     */
    var fabInitY = 0f
    val admobManager = AdManager(mainActivity)

    init {
        // The runnable is posted so that fab.y is read after the first layout pass, when it holds
        // the real position.
        mainActivity.fab.post(object : Runnable {
            override fun run() {
                fabInitY = mainActivity.fab.y
                if (adBanner.height != 0)
                    mainActivity.fab.animate().y(fabInitY - adBanner.height)
            }
        })
        adBanner.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (fabInitY != 0f) {
                    mainActivity.fab.animate().y(fabInitY - adBanner.height)
                }
            }
        })
        checkGdpr()
    }

    private fun checkGdpr() {
        // Asks the consent SDK for the status of the publisher id, with a test device and EEA
        // debug geography set. It stores the EEA-or-unknown flag and the status name in prefs.
        // GdprActivity opens only for EEA-or-unknown requests whose status is UNKNOWN.
        val consentInformation = ConsentInformation.getInstance(mainActivity)
        val publisherIds = arrayOf(mainActivity.getString(R.string.publisher_id))
        consentInformation.addTestDevice("7F47FEB789E6BD6C2F6084E73D231C89")
        consentInformation.debugGeography = DebugGeography.DEBUG_GEOGRAPHY_EEA
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                val consentInformation = ConsentInformation.getInstance(mainActivity)
                val isRequestLocationInEeaOrUnknown = consentInformation.isRequestLocationInEeaOrUnknown
                prefs.prefs.edit().putBoolean("isRequestLocationInEeaOrUnknown", isRequestLocationInEeaOrUnknown).apply()
                prefs.consentStatus = consentStatus.name
                if (prefs.prefs.getBoolean("isRequestLocationInEeaOrUnknown", false) && consentStatus == ConsentStatus.UNKNOWN) {
                    mainActivity.startActivity(Intent(mainActivity, GdprActivity::class.java))
                }
            }

            override fun onFailedToUpdateConsentInfo(reason: String?) {

            }
        })
    }

    /**
     * Shows an ad when ads are on and the details counter is at least 8 and a multiple of 4. So 8,
     * 12 and 16 show one, while 4 and 10 do not.
     */
    fun onActivityResult() {
        var shouldShowAd = false
        if (!prefs.areAdsOff) {
            val detailsOpenedCount = prefs.prefs.getInt("DETAILS_OPENED_COUNTER", 0)
            val modulo = detailsOpenedCount % 4
            if (detailsOpenedCount >= 8 && modulo == 0) shouldShowAd = true
        }
        if (shouldShowAd) admobManager.showInterstitial()
    }

    /**
     * The check reads the counter before it is incremented. The first call sees 0 and stores 1, so
     * ads appear on the 4th, 7th and 10th toggles, when the stored counter is 3, 6 and 9.
     */
    fun onAlarmToggle() {
        var shouldShowAd = false
        if (!prefs.areAdsOff) {
            val toggled = prefs.prefs.getInt("switch_toggled", 0)
            if (toggled > 0 && toggled % 3 == 0) shouldShowAd = true
        }
        if (shouldShowAd) admobManager.showInterstitial()
        val nextVal = prefs.prefs.getInt("switch_toggled", 0).inc()
        prefs.prefs.edit().putInt("switch_toggled", nextVal).apply()
    }

    fun onResume() {
        if (prefs.shouldShowInterAfterSettings) {
            // The counter is stored before the interstitial is shown.
            prefs.prefs.edit().putInt("LAST_SHOWN_AFTER_SETTINGS_COUNTER", prefs.settingsOpenedCounter).apply()
            admobManager.showInterstitial()
        }
    }
}
