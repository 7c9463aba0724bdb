package app.ads.interstitial

import android.app.Activity
import com.pelsalor.alarmclock.app.AlarmApp
import com.yandex.mobile.ads.common.AdRequestConfiguration
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader

/** One Yandex interstitial unit: at most one loaded ad, reloaded after it was shown or failed. */
class YandexInterstitial(val adUnitId: String) {
    var interstitialAd: InterstitialAd? = null
    /** When the held ad was loaded; 0 without one. */
    var loadTime = 0L
    private val listener = YandexInterstitialListener(this)

    /** Loads an ad unless one loaded within the last hour is held. */
    fun loadAd() {
        if (AlarmApp.helper.hasAdsRemoved()) return
        if (interstitialAd != null && System.currentTimeMillis() - loadTime < 3_600_000L) return
        InterstitialAdLoader(AlarmApp.getInstance()).apply {
            setAdLoadListener(listener)
            loadAd(AdRequestConfiguration.Builder(adUnitId).build())
        }
    }

    /** Shows the loaded ad and returns true; without one it starts a load and returns false. */
    fun show(activity: Activity): Boolean {
        val ad = interstitialAd
        if (ad == null || AlarmApp.helper.hasAdsRemoved()) {
            loadAd()
            return false
        }
        ad.setAdEventListener(listener)
        ad.show(activity)
        return true
    }
}
