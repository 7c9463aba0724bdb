/*
 * Receives one InterstitialManager's load result. A failure clears the ad and the loading flag. A
 * success stores the ad, hooks up the full-screen callback and shows it at once if a show was
 * requested mid-load. It then records ad flags and a load timestamp in preferences.
 */
package app.ads.interstitial

import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.app.AlarmApp

class InterstitialLoadListener(private val manager: InterstitialManager) :
    InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        Log.d("bla", "${manager.adIdRes} onAdFailedToLoad $loadAdError")
        manager.ad = null
        manager.loading = false
    }

    override fun onAdLoaded(loadedAd: InterstitialAd) {
        Log.d(
            "bla",
            "${manager.adIdRes} onAdLoaded admob Inter adapter class name:${loadedAd.responseInfo.mediationAdapterClassName}"
        )
        manager.ad = loadedAd
        // Attached before the pending show runs, so dismissing this ad clears it and triggers the
        // next load.
        loadedAd.fullScreenContentCallback = manager.fullScreenCallback
        manager.loading = false
        if (manager.showPending) {
            manager.showInterstitial()
        }
        AlarmApp.helper.run {
            setBooleanPref("IS_ADMOB", true)
            setBooleanPref("IS_YANDEX_BANNER", false)
        }
        // Only the two listed ad unit ids store a timestamp; any other resource id records none.
        when (manager.adIdRes) {
            R.string.admob_inter_id -> AlarmApp.helper
                .setLongPref("LAST_ADMOB_INTER_LOAD_TIME_" + "MAIN_ADMOB_INTER", System.currentTimeMillis())

            R.string.admob_settings_inter_id -> AlarmApp.helper
                .setLongPref("LAST_ADMOB_INTER_LOAD_TIME_" + "SETTINGS_ADMOB_INTER", System.currentTimeMillis())
        }
    }
}
