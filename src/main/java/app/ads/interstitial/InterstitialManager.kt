/*
 * Loads and shows one interstitial ad unit for MainActivity, holding the ad, loading flag and
 * pending-show flag that both listener classes update. loadInterstitial keeps at most one request
 * running. showInterstitial shows a loaded ad, defers the show until the running load ends, or
 * starts a load. A throw from the load call sets loadError, which blocks later loads while it
 * stays set.
 */
package app.ads.interstitial

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.app.AlarmApp

class InterstitialManager(
    val activity: MainActivity, // активити, в с которой используется инстанс
    val adIdRes: Int
) {
    var loadError = false
    var ad: InterstitialAd? = null
    var loading = false
    /**
     * Set when a show is requested mid-load; the load listener then calls showInterstitial, which
     * clears it.
     */
    var showPending = false

    val admobLoadCallback = InterstitialLoadListener(this)
    val fullScreenCallback = FullScreenAdListener(this)

    fun loadInterstitial() {
        if (loadError || AlarmApp.helper.hasAdsRemoved()) {
            Log.d("bla", "$adIdRes error = $loadError, ads off = ${AlarmApp.helper.hasAdsRemoved()}, returning")
            return
        }
        if (ad == null && !loading) {
            Log.d("bla", "$adIdRes loadInterstitial")
            loading = true
            val builder = AdRequest.Builder()
            val preferences = AlarmApp.helper.delegate as SharedPreferences

            // Проверяем согласие
            val consentStatus = preferences.getString("consent_status", "")
            val hasConsent = preferences.getBoolean("ads_consent_given", true)

            // Non-personalized ads are requested only when the status is non_personalized and
            // consent is false; a missing consent key defaults to true.
            if (consentStatus == "non_personalized" && !hasConsent) {
                // Отключаем персонализированную рекламу
                val extras = Bundle()
                extras.putString("npa", "1")
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }

            val adRequest: AdRequest = builder.build()
            try {
                InterstitialAd.load(activity, activity.getString(adIdRes), adRequest, admobLoadCallback)
            } catch (throwable: Throwable) {
                loadError = true
            }
        } else Log.d("bla", "$adIdRes inter is loading or loaded")
    }

    /**
     * Returns true when the ad is shown or the show waits for the running load; returns false when
     * ads are removed or a new load has just started.
     */
    fun showInterstitial(): Boolean {
        if (AlarmApp.helper.hasAdsRemoved()) {
            return false
        }
        Log.d("bla", "$adIdRes showInterstitial")
        ad?.let {
            showPending = false
            it.show(activity)
            return true
        }
        if (loading) showPending = true
        else {
            showPending = false
            loadInterstitial()
            return false
        }
        return true
    }
}
