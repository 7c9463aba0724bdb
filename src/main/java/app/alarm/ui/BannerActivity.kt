/*
 * Base activity that shows a bottom ad banner and keeps window insets in step with it. On each
 * start, onStart sets an insets listener on the content view and calls loadBanner. loadBanner
 * hides the banner frame when ads are removed, posts a task to build a Yandex banner when
 * IS_YANDEX_BANNER is set, and otherwise builds an AdMob adaptive banner. The AdMob view is kept
 * in adView so that pause, resume and destroy reach it. Height changes of bannerContainer
 * re-request insets and call the overridable onBannerHeightChanged hook.
 */
package app.alarm.ui

import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.get
import repository.AlarmRepository
import app.alarmclock.tasks.TaskRunnable
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import app.ads.AdMobEventListener
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.BannerContainer
import com.yandex.mobile.ads.banner.BannerAdView
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderEffectBlur
import eightbitlab.com.blurview.RenderScriptBlur

abstract class BannerActivity : BaseThemedActivity() {
    @JvmField
    var bannerContainer: BannerContainer? = null

    @JvmField
    var adView: AdView? = null

    @JvmField
    var bannerOffset: Int = 0

    @JvmField
    val isEdgeToEdge: Boolean = true

    /**
     * Takes the status bar height from the root window insets. When the view has no insets yet, it
     * reads the platform status_bar_height dimension, and uses 0 if that is absent. It adds the
     * height to the view's top padding and fixed height, then makes the BlurView blur the content
     * root. Example: top padding 8, height 56 and status bar 24 give padding 32 and height 80.
     */
    fun applyStatusBarPadding(v: BlurView) {
        val decor = window.decorView.findViewById<ViewGroup>(android.R.id.content)
        val insets = ViewCompat.getRootWindowInsets(findViewById(android.R.id.content))
        val statusBarHeight: Int = if (insets != null) {
            val sb = insets.getInsets(
                WindowInsetsCompat.Type.statusBars(),
            )
            sb.top
        } else {
            val resId = resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resId > 0) resources.getDimensionPixelSize(resId) else 0
        }
        if (statusBarHeight > 0) {
            val paddedTop = v.paddingTop + statusBarHeight
            // The tag keeps the status bar padding from being added twice
            if (v.getTag(R.id.tag_toolbar_padded) != true) {
                v.setPadding(
                    v.paddingLeft,
                    paddedTop,
                    v.paddingRight,
                    v.paddingBottom,
                )
                val lp = v.layoutParams
                // Only a positive fixed height is grown. MATCH_PARENT and WRAP_CONTENT are
                // negative and 0 is skipped, so those views gain padding only.
                if (lp != null && lp.height > 0) {
                    lp.height += statusBarHeight
                    v.layoutParams = lp
                }
                v.setTag(R.id.tag_toolbar_padded, true)
            }
        }
        // RenderEffectBlur is used on Android 12 and later and RenderScriptBlur before that, both
        // with radius 7.
        val algorithm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) RenderEffectBlur() else RenderScriptBlur(this)
        v.setupWith(decor, algorithm).setBlurRadius(7f)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isEdgeToEdge) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        } else {
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
    }

    override fun onDestroy() {
        // A Yandex banner, if present, is the container's first child and is destroyed only when
        // it is a BannerAdView.
        adView?.destroy()
        val container = bannerContainer
        if (container != null && container.childCount > 0) {
            Log.d("bla", "ya Banner: cleaning up banner view on destroy (childCount: " + container.childCount + ")")
            (container[0] as? BannerAdView)?.destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        adView?.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // If ads were removed after the banner loaded, the container is hidden and the AdView is
        // not resumed.
        if (AlarmRepository.helper().hasAdsRemoved()) {
            bannerContainer?.visibility = View.GONE
            ViewCompat.requestApplyInsets(findViewById(android.R.id.content))
        } else {
            adView?.resume()
        }
        // Insets are re-requested on every resume so that the listener recomputes padding for the
        // current banner state.
        ViewCompat.requestApplyInsets(findViewById(android.R.id.content))
    }

    override fun onStart() {
        super.onStart()
        val content = findViewById<View>(android.R.id.content)
        val bottomContainer = findViewById<View>(R.id.bottomInsetContainer)
        if (isEdgeToEdge) {
            // setOnApplyWindowInsetsListener replaces any listener from an earlier start.
            ViewCompat.setOnApplyWindowInsetsListener(content, InsetsPaddingListener(this, bottomContainer, 0))
        } else {
            ViewCompat.setOnApplyWindowInsetsListener(content, InsetsPaddingListener(this, bottomContainer, 1))
        }
        // Runs on every start, so each return to the foreground builds a fresh banner.
        loadBanner()
    }

    fun loadBanner() {
        Log.d("bla", "init banner: " + Thread.currentThread().name)
        val bannerFrame = findViewById<FrameLayout?>(R.id.adBanner)
        // A frame that is not a BannerContainer leaves bannerContainer null. No height listener is
        // attached, and the AdMob branch returns early.
        bannerContainer = bannerFrame as? BannerContainer
        if (bannerFrame == null) return
        bannerContainer?.onHeightChangedListener = { newHeight ->
            Log.d("bla", "Banner height changed to: $newHeight")
            ViewCompat.requestApplyInsets(findViewById(android.R.id.content))
            onBannerHeightChanged(if (isBannerVisible()) bannerOffset else 0, newHeight)
        }
        // The height listener is already attached, so a later height change still re-requests
        // insets.
        if (AlarmRepository.helper().hasAdsRemoved()) {
            bannerFrame.visibility = View.GONE
            return
        }
        val prefs = AlarmRepository.helper()
        if ((prefs.delegate as SharedPreferences)
                .getBoolean("IS_YANDEX_BANNER", false)
        ) {
            val container = bannerContainer
            if (container != null) {
                // Posting defers building the Yandex banner to the container's message queue, so
                // it runs after onStart returns.
                container.post(TaskRunnable(13, this, container))
                return
            }
        } else {
            val container = bannerContainer ?: return
            container.visibility = View.VISIBLE
            val adView = AdView(this)
            adView.adUnitId = getString(R.string.admob_banner_id)
            val display = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)
            val density = outMetrics.density
            // Before layout the container width is 0, so the screen width is used instead.
            // Example: 1080 px at density 2.75 gives a 392 dp adaptive banner.
            var widthPixels = container.width.toFloat()
            if (widthPixels == 0f) {
                widthPixels = outMetrics.widthPixels.toFloat()
            }
            val adWidth = (widthPixels / density).toInt()
            val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
            adView.setAdSize(adSize)
            adView.adListener = adListener
            // The banner of an earlier start is destroyed before its view is replaced.
            this.adView?.destroy()
            container.removeAllViews()
            container.addView(adView)
            this.adView = adView
            val adRequestBuilder = AdRequest.Builder()
            val hAdPref = AlarmRepository.helper()
            val consentStatusHA = (hAdPref.delegate as SharedPreferences)
                .getString("consent_status", "") ?: ""
            Log.d("bla", "consent status = $consentStatusHA, consent given = " + ("non_personalized" != (
                    (AlarmRepository.helper().delegate as SharedPreferences)
                        .getString("consent_status", "")
                )))
            // Only the stored value non_personalized adds the npa=1 extra. An empty or any other
            // value sends a plain request.
            if ("non_personalized" == (
                    (AlarmRepository.helper().delegate as SharedPreferences)
                        .getString("consent_status", "")
                )
            ) {
                val extras = Bundle()
                extras.putString("npa", "1")
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }
            adView.loadAd(adRequestBuilder.build())
        }
    }

    /**
     * No-op hook that subclasses override to shift their content when the banner's height changes.
     */
    open fun onBannerHeightChanged(offset: Int, height: Int) {}

    /**
     * A banner that has not been measured yet has height 0, so it counts as hidden even when set
     * VISIBLE.
     */
    open fun isBannerVisible(): Boolean {
            val container = bannerContainer ?: return false
            return container.visibility == View.VISIBLE && container.height > 0
        }

    @JvmField
    val adListener: AdMobEventListener = AdMobEventListener(this, 1)
}
