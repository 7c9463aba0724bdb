/*
 * Collects the sleep timer's loaded native ads in arrival order and has SleepAdListener's adapter
 * redraw after each one is added.
 */
package app.ads.interstitial

import android.app.Activity
import app.alarm.adapters.SleepAdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.nativead.NativeAd

/** The sleep timer's AdMob native ads, shown in its ad row. */
class NativeAdManager(val listener: SleepAdListener) {
    val nativeAds = ArrayList<NativeAd>()
    var adLoader: AdLoader? = null

    fun hasAds() = nativeAds.isNotEmpty()

    fun onAdsLoaded(activity: Activity, ad: NativeAd) {
        // An ad that arrives after its activity is destroyed is freed at once and never kept.
        if (activity.isDestroyed) {
            ad.destroy()
            return
        }
        nativeAds.add(ad)
        listener.adapter.notifyDataSetChanged()
    }
}
