/*
 * Manages a single interstitial ad. The constructor sets the unit id and listener, then starts the
 * first load, and every close starts loading the next ad. showInterstitial shows a ready ad.
 * Otherwise it sets shouldShowOnLoad so that onAdLoaded shows the ad once loading finishes, and it
 * starts a load if none is running. Loading and showing both stop once ads are turned off in prefs
 * or a load has thrown.
 */
package com.pelsalor.alarmclock.ads

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.app.prefs

class AdManager(private val activity: AppCompatActivity) {
    private lateinit var interstitialAd: InterstitialAd
    /**
     * Records a show request made before an ad was ready; it is cleared only after show() actually
     * runs.
     */
    private var shouldShowOnLoad = false
    /**
     * Once set by a throwing loadAd it is never reset, so this instance stays inert for its
     * lifetime.
     */
    private var noClassError = false

    init {
        interstitialAd = InterstitialAd(activity)
        interstitialAd.adUnitId = activity.getString(R.string.admob_inter_unit_id)
        interstitialAd.adListener = object: AdListener() {
            override fun onAdLoaded() {
                if (shouldShowOnLoad) {
                    showInterstitial()
                }
            }

            // A failed load keeps shouldShowOnLoad as it is, so a later load started by
            // showInterstitial still shows.
            override fun onAdFailedToLoad(errorCode: Int) { }
            override fun onAdClosed() { loadInterstitial() } // load next interstitial
        }
        // and load first
        loadInterstitial()
    }

    fun loadInterstitial() {
        if (noClassError || prefs.areAdsOff) { return }
        if (!interstitialAd.isLoaded) {
            val adRequestBuilder = AdRequest.Builder()
            // Without consent the request carries npa=1, which asks AdMob for non-personalized
            // ads.
            if (!prefs.consentGiven) {
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, Bundle().apply {
                    putString("npa", "1")
                })
            }
            try {
                interstitialAd.loadAd(adRequestBuilder.build())
            } catch (t: Throwable) {
                // stop using ads after a failure inside the ads SDK
                noClassError = true
            }
        }
    }

    internal fun showInterstitial() {
        if (noClassError || prefs.areAdsOff) {
            return
        }
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
            shouldShowOnLoad = false
        } else if (interstitialAd.isLoading) {
            shouldShowOnLoad = true
        } else {
            // neither loaded nor loading:
            // need to load again in order to use
            shouldShowOnLoad = true
            loadInterstitial()
        }
    }
}
