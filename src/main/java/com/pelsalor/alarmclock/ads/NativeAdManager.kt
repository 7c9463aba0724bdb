/*
 * Loads one unified native ad through an AdLoader, with this object acting as both the native-ad
 * listener and the general ad listener. Construction builds the loader and starts a load with
 * notification armed. The first outcome, whether success or failure, refreshes the sleep-music
 * list so it can redraw with or without the ad, and then disarms. After an ad is held, loadNative
 * requests nothing more, since the ad is kept rather than replaced.
 */
package com.pelsalor.alarmclock.ads

import android.app.Activity
import android.os.Bundle

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.adapters.SleepMusicAdapterNativeAdCallback
import com.pelsalor.alarmclock.app.AlarmApp
import com.pelsalor.alarmclock.app.prefs

class NativeAdManager(activity: Activity, private val callback: Callback)
    : AdListener(),
    UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
    /**
     * Stays set once loaded; hasAd reports it and it blocks further loads.
     */
    var unifiedNativeAd: UnifiedNativeAd? = null
    private var shouldNotifyOnLoad = false
    /**
     * Set when loadAd throws and never cleared, so loadNative returns early from then on.
     */
    private var fatalError = false
    private val nativeAdLoader: AdLoader

    init {
        val builder = AdLoader.Builder(activity, activity.getString(R.string.admob_native))
        builder.forUnifiedNativeAd(this)
        builder.withAdListener(this)
        builder.withNativeAdOptions(NativeAdOptions.Builder().build())
        nativeAdLoader = builder.build()

        // Armed before the first load so that only that load's result triggers a list refresh.
        shouldNotifyOnLoad = true
        loadNative()
    }

    interface Callback { }

    fun hasAd() = unifiedNativeAd != null

    fun loadNative() {
        // Each of these conditions makes the call a no-op, so calling loadNative repeatedly is
        // harmless and never starts a second concurrent request.
        if (fatalError || prefs.areAdsOff || unifiedNativeAd != null || nativeAdLoader.isLoading) { return }

        val adRequestBuilder = AdRequest.Builder()
        if (!AlarmApp.getPrefs()!!.consentGiven) {
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, Bundle().apply {
                putString("npa", "1")
            })
        }
        try {
            nativeAdLoader.loadAd(adRequestBuilder.build())
        } catch (t: Throwable) {
            fatalError = true
        }
    }

    // AdListener
    override fun onAdOpened() { }
    override fun onAdClosed() { }
    override fun onAdFailedToLoad(errorCode: Int) {
        // notify
        if (shouldNotifyOnLoad) {
            (callback as SleepMusicAdapterNativeAdCallback).parent.parent.notifyDataSetChanged()
            shouldNotifyOnLoad = false
        }
     }
    override fun onUnifiedNativeAdLoaded(unifiedNativeAd: UnifiedNativeAd) {
        // Stored before notifying so the adapter sees hasAd() true when it rebinds.
        this.unifiedNativeAd = unifiedNativeAd
        // notify
        if (shouldNotifyOnLoad) {
            (callback as SleepMusicAdapterNativeAdCallback).parent.parent.notifyDataSetChanged()
            shouldNotifyOnLoad = false
        }
    }
}
