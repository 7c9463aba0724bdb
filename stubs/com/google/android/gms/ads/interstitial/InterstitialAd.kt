// Stand-in for Google Mobile Ads interstitials (see com.google.android.gms.ads.AdPlaceholder):
// show() reports the full-screen events at once, as if the user closed the ad.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdPlaceholder
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

class InterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    val responseInfo = ResponseInfo("placeholder")

    fun show(activity: Activity) {
        shown++
        fullScreenContentCallback?.run {
            onAdShowedFullScreenContent()
            onAdImpression()
            onAdDismissedFullScreenContent()
        }
    }

    companion object {
        /** How many interstitials were shown in this process. */
        @JvmStatic
        var shown = 0

        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            if (AdPlaceholder.fails()) callback.onAdFailedToLoad(LoadAdError(3, "No fill"))
            else callback.onAdLoaded(InterstitialAd())
        }
    }
}

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}
