/*
 * Fills the dialog's banner ad slot. It loads an ad unless the stored preference turns ads off. It
 * hides the slot when ads are off or when starting the load throws any Error or Exception.
 */
package com.pelsalor.alarmclock.soundChooserDialog

import android.view.View

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.app.prefs

class SoundChooserDialogFlavor {

    fun addBanner(dialogView: View) {
        val adView = dialogView.findViewById<AdView>(R.id.adView)

        // Only a synchronous failure inside loadAd is caught here; the view stays visible while
        // the request is pending.
        if (!prefs.areAdsOff) {
            val adRequest = AdRequest.Builder().build()
            try {
                adView!!.loadAd(adRequest)
            } catch (e: java.lang.Error) {
                adView.visibility = View.GONE
            } catch (e: Exception) {
                adView.visibility = View.GONE
            }
        } else {
            adView.visibility = View.GONE
        }
    }
}
