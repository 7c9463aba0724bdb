// Stand-in for Yandex Mobile Ads, which the registry does not serve and whose ad servers can't
// be had: a request "loads" a plain placeholder, or fails when the system property
// "alarmclock.ads.fail" is "true", and reports the listener events the app waits for.
package com.yandex.mobile.ads.common

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdRequestConfiguration private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        fun build() = AdRequestConfiguration(adUnitId)
    }
}

class AdRequestError(val code: Int, val description: String)

class AdError(val description: String)

class ImpressionData(val rawData: String)

internal object Placeholder {
    fun fails() = System.getProperty("alarmclock.ads.fail") == "true"
    val noFill = AdRequestError(4, "No fill")
}
