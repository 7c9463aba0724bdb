/*
 * Handles load and display events for a YandexInterstitial. A loaded ad and its arrival time are
 * stored on the manager, and each shown ad writes the current time to preferences. After a
 * dismissal or a failed show, the ad is detached from this listener, dropped, and loadAd is called
 * for the next one. A failed load only clears the ad and sets loadTime to zero.
 */
package app.ads.interstitial

import com.pelsalor.alarmclock.app.AlarmApp
import com.yandex.mobile.ads.common.AdError
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener

internal class YandexInterstitialListener(private val manager: YandexInterstitial) :
    InterstitialAdEventListener, InterstitialAdLoadListener {

    /**
     * Показалось.
     */
    override fun onAdShown() {
        AlarmApp.helper.run {
            setLongPref("LAST_YANDEX_INTER_TIME", System.currentTimeMillis())
        }
    }

    /**
     * Закрылось.
     */
    override fun onAdDismissed() {
        manager.interstitialAd?.setAdEventListener(null)
        manager.interstitialAd = null
        manager.loadAd()
    }

    /**
     * Кликнули по рекламе.
     */
    override fun onAdClicked() {
    }

    /**
     * Получили данные об импрессии.
     */
    override fun onAdImpression(data: ImpressionData?) {
    }

    /**
     * Загрузилось.
     */
    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        manager.interstitialAd = interstitialAd
        manager.loadTime = System.currentTimeMillis()
    }

    /**
     * Не загрузилось.
     */
    override fun onAdFailedToLoad(error: AdRequestError) {
        manager.interstitialAd?.setAdEventListener(null)
        manager.interstitialAd = null
        manager.loadTime = 0L
    }

    override fun onAdFailedToShow(adError: AdError) {
        manager.interstitialAd?.setAdEventListener(null)
        manager.interstitialAd = null
        manager.loadAd()
    }
}
