package app.alarm.ui

import android.widget.FrameLayout
import app.ads.interstitial.InterstitialManager
import app.ads.interstitial.YandexInterstitial
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.MainActivity

class AdBannerController(@JvmField val activity: MainActivity) {
	val adBanner: FrameLayout = activity.findViewById(R.id.adBanner)
	@JvmField
	val interstitialAd = InterstitialManager(activity, R.string.admob_inter_id)
	val settingsInterstitialAd = InterstitialManager(activity, R.string.admob_settings_inter_id)
	val yandexInterstitialAd = YandexInterstitial(activity.getString(R.string.yandex_inter_id))
	val yandexSettingsInterstitialAd = YandexInterstitial(activity.getString(R.string.yandex_settings_inter_id))

	var offset: Float = 0f

	/** Starts the ads SDK through InitAdsCoroutine; MainActivity runs it off the main thread. */
	fun initialize() = InitAdsCoroutine(this, null).invoke(null, null)

	init {
		// post() defers this until the content layout's queued work has run on the main thread.
		activity.binding.root.post { offset = adBanner.height.toFloat() }
		// Runs on every layout change of the banner, not just the first: the offset follows its height.
		adBanner.addOnLayoutChangeListener { _, _, top, _, bottom, _, _, _, _ -> offset = (bottom - top).toFloat() }
	}
}
