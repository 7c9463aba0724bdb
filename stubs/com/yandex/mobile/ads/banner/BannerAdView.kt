// Stand-in for Yandex Mobile Ads banners (see com.yandex.mobile.ads.common.AdRequest).
package com.yandex.mobile.ads.banner

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.common.Placeholder

interface BannerAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(e: AdRequestError)
    fun onAdClicked()
    fun onLeftApplication()
    fun onReturnedToApplication()
    fun onImpression(data: ImpressionData?)
}

class BannerAdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmStatic
        fun stickySize(context: Context, width: Int) = BannerAdSize(width, 50)
    }
}

class BannerAdView(context: Context) : FrameLayout(context) {
    private var adUnitId = ""
    private var size = BannerAdSize.stickySize(context, 320)
    private var listener: BannerAdEventListener? = null

    fun setAdUnitId(id: String) {
        adUnitId = id
    }

    fun setAdSize(size: BannerAdSize) {
        this.size = size
    }

    fun setBannerAdEventListener(listener: BannerAdEventListener?) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        removeAllViews()
        if (Placeholder.fails()) {
            listener?.onAdFailedToLoad(Placeholder.noFill)
            return
        }
        addView(TextView(context).apply {
            text = "Ad"
            gravity = Gravity.CENTER
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.rgb(255, 214, 102))
            minHeight = (size.height * resources.displayMetrics.density).toInt()
        })
        listener?.onAdLoaded()
        listener?.onImpression(ImpressionData("{}"))
    }

    fun destroy() = removeAllViews()
}
