package app.alarm.adapters

import android.util.Log
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.nativeads.NativeAdEventListener

/** Events of the sleep timer's native ad, whose row lives in adapter. */
class SleepAdListener(val adapter: SleepTimerAdapter) : NativeAdEventListener {
    override fun onAdClicked() = Log.d("bla", "native ad clicked").let { }
    override fun onLeftApplication() {}
    override fun onReturnedToApplication() {}
    override fun onImpression(data: ImpressionData?) {}
}
