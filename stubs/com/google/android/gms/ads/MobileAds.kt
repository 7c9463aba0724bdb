// Stand-in for Google Mobile Ads (see AdPlaceholder).
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

object MobileAds {
    /** Answers on the main thread, from whichever thread it is called. */
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) {
        Handler(Looper.getMainLooper()).post { listener.onInitializationComplete(InitializationStatus()) }
    }
}

class AdRequest private constructor(val networkExtras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()
        fun addNetworkExtrasBundle(adapter: Class<*>, bundle: Bundle) = apply { extras[adapter] = bundle }
        fun build() = AdRequest(extras)
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize(width, 50)
    }
}

open class AdError(val code: Int, val message: String) {
    override fun toString() = "AdError($code, $message)"
}

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
}

/** A banner: loadAd shows the placeholder in the view's size, or reports a failure. */
class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    private var size = AdSize(320, 50)
    var lastRequest: AdRequest? = null
        private set

    fun setAdSize(size: AdSize) {
        this.size = size
    }

    fun loadAd(request: AdRequest) {
        lastRequest = request
        removeAllViews()
        if (AdPlaceholder.fails()) {
            adListener?.onAdFailedToLoad(LoadAdError(3, "No fill"))
            return
        }
        // The real banner loads over the network and answers later; here the loaded and impression
        // events both fire within this call.
        addView(AdPlaceholder.view(context, (size.height * resources.displayMetrics.density).toInt()))
        adListener?.onAdLoaded()
        adListener?.onAdImpression()
    }

    fun pause() {}
    fun resume() {}
    fun destroy() = removeAllViews()
}
