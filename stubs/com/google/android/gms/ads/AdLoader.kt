// Stand-in for Google Mobile Ads native ads (see AdPlaceholder): a load hands over one plain
// placeholder ad, or reports a failure.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoader private constructor(
    private val onLoaded: NativeAd.OnNativeAdLoadedListener?,
    private val listener: AdListener?,
) {
    fun loadAd(request: AdRequest) {
        if (AdPlaceholder.fails()) {
            listener?.onAdFailedToLoad(LoadAdError(3, "No fill"))
            return
        }
        // Answers within this call with one fixed ad that has no icon or price; the real loader
        // fetches an ad over the network and answers later.
        onLoaded?.onNativeAdLoaded(NativeAd("Ad", "A placeholder ad", "Open"))
        listener?.onAdLoaded()
    }

    class Builder(context: Context, adUnitId: String) {
        private var onLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var listener: AdListener? = null
        fun forNativeAd(onLoaded: NativeAd.OnNativeAdLoadedListener) = apply { this.onLoaded = onLoaded }
        fun withNativeAdOptions(options: NativeAdOptions) = this
        fun withAdListener(listener: AdListener) = apply { this.listener = listener }
        fun build() = AdLoader(onLoaded, listener)
    }
}

class VideoOptions private constructor() {
    class Builder {
        fun setStartMuted(muted: Boolean) = this
        fun build() = VideoOptions()
    }
}

class VideoController {
    abstract class VideoLifecycleCallbacks {
        open fun onVideoEnd() {}
    }

    fun setVideoLifecycleCallbacks(callbacks: VideoLifecycleCallbacks?) {}
}
