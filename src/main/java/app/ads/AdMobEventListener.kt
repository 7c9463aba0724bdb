package app.ads

import android.util.Log
import android.view.View
import app.alarm.ui.BannerActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

/** AdMob events: kind 1 of a screen's banner, kind 2 of the sleep timer's native ads. */
class AdMobEventListener(private val target: Any, private val kind: Int) : AdListener() {
    override fun onAdLoaded() {
        Log.d("bla", "admob ad loaded, kind $kind")
    }

    /** A banner that can't load leaves its space to the screen. */
    override fun onAdFailedToLoad(error: LoadAdError) {
        Log.d("bla", "admob ad failed to load, kind $kind: $error")
        if (kind == 1) (target as BannerActivity).bannerContainer?.visibility = View.GONE
    }
}
