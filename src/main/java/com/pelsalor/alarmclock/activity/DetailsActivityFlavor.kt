/*
 * On resume, when prefs report an interstitial is due after settings, shows it and records the
 * current settings-open counter as the last one shown.
 */
package com.pelsalor.alarmclock.activity

import com.pelsalor.alarmclock.ads.AdManager
import com.pelsalor.alarmclock.app.prefs

class DetailsActivityFlavor(detailsActivity: DetailsActivity) {
    val admobManager: AdManager = AdManager(detailsActivity)

    public fun onResume() {
        if (prefs.shouldShowInterAfterSettings) {
            admobManager.showInterstitial()
            prefs.prefs.edit().putInt("LAST_SHOWN_AFTER_SETTINGS_COUNTER", prefs.settingsOpenedCounter).apply()
        }

    }
}
