/*
 * Handles full-screen events of the interstitial held by an InterstitialManager; a dismissal or a
 * failed show both discard the ad and start loading the next one.
 */
package app.ads.interstitial

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class FullScreenAdListener(private val manager: InterstitialManager) :
    FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        Log.d("bla", "${manager.adIdRes} onAdDismissedFullScreenContent")
        // Must be cleared before loadInterstitial, which starts a request only while ad is null
        // and nothing is loading.
        manager.ad = null
        manager.loadInterstitial()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        Log.d("bla", "${manager.adIdRes} onAdFailedToShowFullScreenContent")
        manager.ad = null
        manager.loadInterstitial()
    }

    override fun onAdImpression() {
        Log.d("bla", "${manager.adIdRes} onAdImpression")
    }

    override fun onAdShowedFullScreenContent() {
        Log.d("bla", "${manager.adIdRes} onAdShowedFullScreenContent ")
    }
}
