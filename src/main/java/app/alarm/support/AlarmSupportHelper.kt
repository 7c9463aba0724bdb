/*
 * Adapts one object to many roles: it implements seek-bar, banner ad, native ad, alarm-close and
 * view-binding callbacks, and also reads and writes app settings in a SharedPreferences file.
 * Every method casts the untyped delegate to the type it needs, so the kind and delegate given at
 * construction decide which methods work; the others fail their cast. Settings methods store
 * per-alarm, per-sound and purchase flags under keys built from ids and file names. The sound
 * helpers count items still marked new, and cached category and music lists are rebuilt from JSON
 * strings kept in the same file.
 */
package app.alarm.support

import alarmevents.AlarmCloseCallback
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import app.ads.interstitial.YandexAdManager
import app.alarm.AlarmUtils
import app.alarm.Theme
import app.alarm.ui.BannerActivity
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.AlarmActivity
import com.pelsalor.alarmclock.activity.DetailsActivity
import com.pelsalor.alarmclock.app.AlarmApp
import com.pelsalor.alarmclock.data.SleepCategory
import com.pelsalor.alarmclock.data.SleepMusic
import com.warkiz.tickseekbar.TickSeekBar
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import org.json.JSONArray
import com.warkiz.tickseekbar.OnSeekChangeListener
import com.warkiz.tickseekbar.SeekParams
import java.util.ArrayList

/**
 * Holds no state besides kind and delegate; each callback goes straight into the delegate, either
 * logging or refreshing views as the event requires.
 */
class AlarmSupportHelper: BannerAdEventListener,
    AlarmCloseCallback, OnSeekChangeListener, NativeAdLoadListener, ViewBinding
{
    // Selects which of the merged behaviours this instance provides
    @JvmField
    val kind: Int
    // Shared target of all methods: a SharedPreferences for kind 16, a BannerActivity for kind 7,
    // a LinearLayout for kind 19, otherwise whatever object the invoked callback casts it to.
    @JvmField
    var delegate: Any? = null

    /** The "shared_prefs" file of the prefs kind (16). */
    val sharedPreferences: SharedPreferences
        get() = delegate as SharedPreferences

    // Wraps an existing object; the caller must pair the delegate with the kind that matches the
    // methods it will call.
    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }


    override fun onStartTrackingTouch(bar: TickSeekBar?) {
    }

    override fun getRoot(): View {
        // Kind 19 wraps a LinearLayout root; every other kind is read as a ConstraintLayout.
        when(kind) {
            19 -> {
                return delegate as LinearLayout
            }
            else -> {
                return delegate as ConstraintLayout
            }
        }
    }


    // Closes the alarm screen by finishing the AlarmActivity held in delegate.
    override fun onAlarmClosed() {
        Log.d("bla","alarmBroadCastReceiver in AlarmActivity")
        (delegate as AlarmActivity).finish()
    }

    override fun onStopTrackingTouch(bar: TickSeekBar?) {
    }


    override fun onSeeking(seekParams: SeekParams) {
        // Passes the current tick position on to the DetailsActivity, which handles it in
        // onSeekProgress; touch start and stop are ignored.
        val progress = seekParams.progress
        with(delegate as DetailsActivity) {
            onSeekProgress(progress)
        }

    }


    override fun onAdClicked() {
        Log.d("bla", "ya Banner ad clicked")
    }

    override fun onAdFailedToLoad(e: AdRequestError) {
        // Kind 7 is the banner path and only logs diagnostics; any other kind is the native-ad
        // path, which drops the stored ad so the list stops showing it.
        when(kind) {
            7 -> {
                Log.d("bla", "ya Banner ad failed to load with code ${e.code}: ${e.description}")
                
                // Additional context for debugging
                val bannerActivity = delegate as BannerActivity
                val container = bannerActivity.bannerContainer
                // A null container is reported as zero children so the log line never throws.
                val containerChildCount = container?.childCount ?: 0
                val isDestroyed = bannerActivity.isDestroyed
                
                Log.d("bla", "ya Banner: load failed context (container: $container, childCount: $containerChildCount, isDestroyed: $isDestroyed)")
            }
            else -> {
                val c = delegate as YandexAdManager
                 c.ad=null
                 val slot = c.adListener
                 // With no listener there is no adapter to refresh, so only the stored ad is
                 // cleared.
                 if (slot != null) {
                     slot.adapter.notifyDataSetChanged()
                 }
            }
        }

    }

    override fun onAdLoaded(nativeAd: NativeAd) {
        val c = delegate as YandexAdManager
        // Attaches adListener to receive the ad's events, stores the ad on the manager, then
        // refreshes the adapter so the list can bind the new ad.
        nativeAd.setNativeAdEventListener(c.adListener)
        c.ad = nativeAd
        val slot = c.adListener
        if (slot != null) {
            slot.adapter.notifyDataSetChanged()
        }
    }

    override fun onAdLoaded() {
        Log.d("bla", "ya Banner ad loaded")
        val bannerActivity = delegate as BannerActivity
        val isDestroyed = bannerActivity.isDestroyed
        
        // A load can finish after the activity is gone; then the banner view, expected as the
        // container's first child, is destroyed and nothing else runs.
        if (isDestroyed) {
            // Activity is already destroyed: clean up the banner view
            val container = bannerActivity.bannerContainer
            if (container != null && container.childCount > 0) {
                Log.d("bla", "ya Banner: destroying banner view on destroyed activity (childCount: ${container.childCount})")
                val bannerView = container.getChildAt(0)
                // Only a BannerAdView child is destroyed; any other first child is left in place.
                if (bannerView is BannerAdView) {
                    bannerView.destroy()
                }
            } else {
                val containerChildCount = container?.childCount ?: 0
                Log.w("bla", "ya Banner: activity destroyed but banner container is empty or null (container: $container, childCount: $containerChildCount)")
            }
            return
        }

        // On a live activity nothing is changed; the state is only logged.
        val container = bannerActivity.bannerContainer
        val containerChildCount = container?.childCount ?: 0
        val isVisible = container?.isVisible

        Log.d("bla", "ya Banner: ad loaded successfully (container: $container, childCount: $containerChildCount, isVisible: $isVisible)")


    }

    override fun onLeftApplication() {
        Log.d("bla", "ya Left application")
    }

    override fun onReturnedToApplication() {
        Log.d("bla", "ya Returned to application")
    }

    override fun onImpression(data: ImpressionData?) {
        Log.d("bla", "ya banner Impression: ${data?.rawData}")
    }

    constructor(app: AlarmApp) {
        delegate = app.getSharedPreferences(
                "shared_prefs",
                Context.MODE_PRIVATE
        )
        this.kind=16
    }
    // Reads a flag that defaults to false when never stored.
    fun isAdMobEnabled(): Boolean = (delegate as SharedPreferences).getBoolean("IS_ADMOB", false)


    fun setBooleanPref(key: String, value: Boolean) {
        with(delegate as SharedPreferences) {
            // Reading with the opposite of value as default makes a missing key always differ, so
            // the first call writes; e.g. setBooleanPref(k, true) on an empty file reads false and
            // stores true, while a second identical call returns early without an edit.
            if (getBoolean(key, !value) == (value)) return
            edit().putBoolean(key, value).apply()
        }
    }

    fun setIntPref(key: String, value: Int) {
        with(delegate as SharedPreferences) {
            // Skips the edit when the stored number already equals value; a key never written
            // reads as Integer.MIN_VALUE, so an ordinary value such as 5 is written.
            if (getInt(key, Integer.MIN_VALUE) == (value)) return
            edit().putInt(key, value).apply()
        }
    }

    fun setLongPref(key: String, value: Long) {
        with(delegate as SharedPreferences) {
            // Same early return as setIntPref, with Long.MIN_VALUE standing for a key never
            // written.
            if (getLong(key, Long.MIN_VALUE) == (value)) return
            edit().putLong(key, value).apply()
        }
    }

    fun setStringPref(key: String, value: String?) {
        with(delegate as SharedPreferences) {
            // A missing key reads as null, so storing null to a missing key returns early;
            // otherwise equal strings skip the write.
            if (getString(key, null) == (value)) return
            edit().putString(key, value).apply()
        }
    }


    fun setAlarmForDay(alarm_id: Int, day: Int, checked: Boolean) {
        // Each alarm and weekday pair has its own key, e.g. alarm 3 and day 2 give
        // alarm_3_forDay_2.
        setBooleanPref("alarm_${alarm_id}_forDay_$day", checked)
    }

    fun setAlarmSound( alarm_id: Int, sound: String?) {
        setStringPref("ALARM_SOUND_$alarm_id", sound)
    }

    // Resolves the sound for one alarm: a missing per-alarm key falls back to
    // DEFAULT_ALARM_RINGTONE, a per-alarm entry stored as an empty string also falls back to it,
    // and if both are empty the result is empty.
    fun getAlarmSound(curid: Int): String {
        val name = "ALARM_SOUND_$curid"
        val globalDefaultSound = (delegate as SharedPreferences).getString("DEFAULT_ALARM_RINGTONE", "") ?: ""
        var sound = (delegate as SharedPreferences).getString(name, globalDefaultSound) ?: ""
        
        if (sound.isEmpty()) {
            // Fall back to the global default ringtone
            sound = (delegate as SharedPreferences).getString("DEFAULT_ALARM_RINGTONE", "") ?: ""
            if (sound.isEmpty()) {
                return ""
            }
        }
        return sound
    }
    // Purchases are kept as boolean flags keyed by product id; an unknown id reads as not owned.
    fun hasSku(skuId: String): Boolean = (delegate as SharedPreferences).getBoolean(skuId, false)

    fun hasPremium(): Boolean = hasSku("premium_month") || hasSku("premium_year")

    // Either premium subscription also counts as having ads removed.
    fun hasAdsRemoved(): Boolean = hasSku("removeads") || hasPremium()

    // A sound stays new until its is_new_ flag is stored as false.
    fun isNewSound(fileName: String): Boolean = (delegate as SharedPreferences).getBoolean("is_new_$fileName", true)

    fun isFavoriteSound(fileName: String): Boolean = (delegate as SharedPreferences).getBoolean("is_fav_$fileName", false)

    // Counts items whose is_new_ flag is true or absent; each element must be a SleepMusic or the
    // cast throws.
    fun countNewSounds(allMusic: ArrayList<*>): Int {
        return allMusic.count { music ->
            val key = "is_new_${(music as SleepMusic).fileName}"
            (delegate as SharedPreferences).getBoolean(key, true)
        }
    }

    // Returns true only when the category holds at least one item still counted as new; a category
    // whose items are all seen, or that has no items, gives false.
    fun hasMusicInCategory(
        categoryId: String,
        allMusicItems: ArrayList<*>
    ): Boolean {
        val categoryMusic = allMusicItems.filterTo(ArrayList<Any?>()) { (it as SleepMusic).categoryId == categoryId }


        return countNewSounds(categoryMusic) > 0

    }

    // Rebuilds categories from the cached JSON array: an empty or missing cache gives an empty
    // list, entries that are not objects are skipped, absent fields take empty or zero defaults,
    // and malformed JSON is logged and also yields an empty list.
    fun getCachedSleepCategories(): List<SleepCategory> {
        val json = (delegate as SharedPreferences).getString("SLEEP_CATEGORIES_CACHE_JSON", "").orEmpty()
        if (json.isEmpty()) return emptyList()

        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).mapNotNull { i ->
                val obj = arr.optJSONObject(i) ?: return@mapNotNull null
                SleepCategory(
                        id = obj.optString("id", ""),
                        name = obj.optString("name", ""),
                        order = obj.optInt("order", 0),
                        smallImg = obj.optString("smallImg", ""),
                        largeImg = obj.optString("largeImg", "")
                )
            }
        } catch (e: Exception) {
            Log.e("bla", "Failed to parse cached sleep categories", e)
            emptyList()
        }
    }

    // Same decoding as the category cache, with isPremium defaulting to false for entries lacking
    // it.
    fun getCachedSleepMusic(): List<SleepMusic> {
        val json = (delegate as SharedPreferences).getString("SLEEP_MUSIC_CACHE_JSON", "").orEmpty()
        if (json.isEmpty()) return emptyList()

        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).mapNotNull { i ->
                val obj = arr.optJSONObject(i) ?: return@mapNotNull null
                SleepMusic(
                        name = obj.optString("name", ""),
                        categoryId = obj.optString("categoryId", ""),
                        fileName = obj.optString("fileName", ""),
                        order = obj.optInt("order", 0),
                        isPremium = obj.optBoolean("isPremium", false),
                        iconUrl = obj.optString("iconUrl", "")
                )
            }
        } catch (e: Exception) {
            Log.e("bla", "Failed to parse cached sleep music", e)
            emptyList()
        }
    }
    // Maps the stored style id to a Theme; CarbonTheme, which is the default id, and any
    // unrecognised id both end as Carbon.
    fun getTheme(): Theme {
        return when (getThemeId()) {
            R.style.CalmTheme -> {
                Theme.Calm
            }
            R.style.DawnTheme -> {
                Theme.Dawn
            }
            R.style.ClassicTheme -> {
                Theme.Classic
            }
            else -> {
                Theme.Carbon
            }
        }

    }
    fun getFadeDurationMillis(): Long {
        // e.g. a stored index of 12 is capped to 9, and the delay becomes stepValues[9] seconds
        // expressed in milliseconds.
        return AlarmUtils.stepValues[getFadeValueIndex()] * 1000L
    }
    fun getFadeValueIndex(): Int {
        // Caps large stored indexes at 9; a missing key reads as index 0.
        return (delegate as SharedPreferences).getInt("fadeValueIndex", 0).coerceAtMost(9)
    }
    fun getThemeId(): Int {
        return (delegate as SharedPreferences).getInt("theme_id", R.style.CarbonTheme)
    }
    fun getThemeBackground(theme: Theme): Uri {
        // Each theme has its own key, e.g. Calm gives KEY_THEME_BGCalm.
        val key = "KEY_THEME_BG" + theme.name
        return Uri.parse((delegate as SharedPreferences).getString(key, "") ?: "")
    }

    // Defaults to 12-hour display when never set.
    fun is24HourFormat(): Boolean {
        return (delegate as SharedPreferences).getBoolean("is24hour", false)
    }

}
