/*
 * Gives each subclass an optional banner ad. After ThemedActivity sets the layout, onCreate finds
 * adView and either hides it (ads off) or builds and loads a request, which is non-personalized
 * without consent. The pause, resume and destroy callbacks are then forwarded to the banner.
 */
package com.pelsalor.alarmclock.activity

import android.os.Bundle
import android.view.View
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.app.prefs

abstract class BaseActivity: ThemedActivity() {

    var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup must follow super.onCreate because ThemedActivity sets the layout there. A
        // layout without adView leaves the field null, and every later banner call is then
        // skipped.
        adView = findViewById(R.id.adView)
        adView?.apply {
            if (prefs.areAdsOff) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                val builder = AdRequest.Builder()
                if (!prefs.consentGiven) {
                    // Request non-personalized ads when no consent was given
                    val extras = Bundle()
                    extras.putString("npa", "1")
                    builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                }
                val adRequest = builder.build()
                try {
                    loadAd(adRequest)
                } catch (e: Throwable) {
                    visibility = View.GONE
                }
            }
        }
    }

    fun hideBanner() {
        adView?.visibility = View.GONE
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()

    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }
}
