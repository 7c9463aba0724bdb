package app.ads.interstitial

import app.alarm.support.AlarmSupportHelper
import app.alarm.adapters.SleepAdListener
import com.pelsalor.alarmclock.app.AlarmApp
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdLoader

/** The sleep timer's Yandex native ad: the loaded ad, and the list that shows it. */
class YandexAdManager(val adUnitId: String) {
    var ad: NativeAd? = null
    var adListener: SleepAdListener? = null
    val loader = NativeAdLoader(AlarmApp.getInstance())
    val loadListener = AlarmSupportHelper(this, 5)
}
