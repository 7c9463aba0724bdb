// Stand-in for Google Mobile Ads native ads (see com.google.android.gms.ads.AdPlaceholder).
package com.google.android.gms.ads.nativead

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.VideoOptions

class NativeAd(val headline: String?, val body: String?, val callToAction: String?) {
    val icon: Image? = null
    val price: String? = null
    val mediaContent: MediaContent? = MediaContent()
    var destroyed = false
        private set

    /**
     * Only records the call, because this stub holds nothing to release.
     */
    fun destroy() {
        destroyed = true
    }

    class Image(val drawable: Drawable?)

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(ad: NativeAd)
    }
}

class MediaContent {
    val videoController = VideoController()
    fun hasVideoContent() = false
}

class NativeAdOptions private constructor() {
    class Builder {
        fun setVideoOptions(options: VideoOptions) = this
        fun build() = NativeAdOptions()
    }
}

class NativeAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var mediaView: MediaView? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var priceView: View? = null
    var starRatingView: View? = null
    var storeView: View? = null
    var advertiserView: View? = null
    var nativeAd: NativeAd? = null
        private set

    /**
     * Only stores the ad; the real view also registers its asset views for click and impression
     * tracking.
     */
    fun setNativeAd(ad: NativeAd) {
        nativeAd = ad
    }
}

class MediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun setMediaContent(content: MediaContent?) {}
}
