// Stand-in for Yandex Mobile Ads' native banner template (see com.yandex.mobile.ads.common.AdRequest).
package com.yandex.mobile.ads.nativeads.template

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.yandex.mobile.ads.nativeads.NativeAd

class NativeBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    fun setAd(ad: NativeAd) {
        text = ad.title
    }
}
