// Stand-in for Yandex Mobile Ads native ads (see com.yandex.mobile.ads.common.AdRequest).
package com.yandex.mobile.ads.nativeads

import android.content.Context
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.Placeholder

interface NativeAdEventListener {
    fun onAdClicked()
    fun onLeftApplication()
    fun onReturnedToApplication()
    fun onImpression(data: ImpressionData?)
}

class NativeAd internal constructor(val title: String) {
    var eventListener: NativeAdEventListener? = null
        private set

    fun setNativeAdEventListener(listener: NativeAdEventListener?) {
        eventListener = listener
    }
}

interface NativeAdLoadListener {
    fun onAdLoaded(nativeAd: NativeAd)
    fun onAdFailedToLoad(e: AdRequestError)
}

class NativeAdRequestConfiguration private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun setShouldLoadImagesAutomatically(load: Boolean) = this
        fun build() = NativeAdRequestConfiguration(adUnitId)
    }
}

class NativeAdLoader(context: Context) {
    private var listener: NativeAdLoadListener? = null

    fun setNativeAdLoadListener(listener: NativeAdLoadListener?) {
        this.listener = listener
    }

    fun loadAd(configuration: NativeAdRequestConfiguration) {
        if (Placeholder.fails()) listener?.onAdFailedToLoad(Placeholder.noFill)
        else listener?.onAdLoaded(NativeAd("Ad"))
    }
}
