@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.alarm.support

import alarmevents.AlarmCloseCallback
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Parcel
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding
import app.ads.interstitial.NativeAdHolder
import app.alarm.AlarmUtils
import app.alarm.Theme
import app.alarm.ui.BannerActivity
import availability.AvailabilityHandler
import callbacks.SupportCallback
import com.google.android.gms.ads.internal.client.zzbd
import com.google.android.gms.ads.internal.overlay.zzz
import com.google.android.gms.ads.internal.zzk
import com.google.android.gms.common.internal.TelemetryData
import com.google.android.gms.internal.ads.e9_2
import com.google.android.gms.internal.ads.f9_2
import com.google.android.gms.internal.ads.jv
import com.google.android.gms.internal.ads.ks0
import com.google.android.gms.internal.ads.nh
import com.google.android.gms.internal.ads.qt0
import com.google.android.gms.tasks.Task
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
import com.yandex.mobile.ads.impl.dt2
import com.yandex.mobile.ads.nativeads.NativeAd
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener
import common.DayViewHolder
import concurrent.TaskScheduler
import crashconfig.SettingsSupplier
import crashfiles.FileStore
import crashreport.CrashController
import crashreport.CrashHandlingCallable
import crashreport.IoUtils
import crashreport.TaskWaiter
import crashsettings.Settings
import crashsettings.SettingsTransform
import deferred.DeferredComponent
import imageload.DataEncoder
import imageload.EncodeOptions
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.SafeCollector
import memory.BytePool
import network.ConnectionRoute
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import provider.DefaultStrategy
import provider.NoOpStrategy
import provider.Strategy
import provider.StrategyProvider
import remote.ClientCall
import seekbar.SeekChangeListener
import seekbar.SeekParams
import shared.ConnectionPoolHolder
import shared.DefaultTransform
import shared.LockHolder
import taskflow.SimpleTask
import taskflow.TaskContinuation
import taskflow.TaskSource
import telemetry.TelemetryClient
import telemetry.TelemetryService
import threading.ThreadGuard
import urlloader.UrlLoader
import util.ClampUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.Objects
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.coroutines.coroutineContext

/**
 * One class carries many unrelated behaviours. Each constructor sets `kind` and stores a
 * `delegate` of a matching type, and each method casts `delegate` to the type it expects. Calling
 * a method on an instance built for a different behaviour throws ClassCastException.
 */
class AlarmSupportHelper: DataEncoder, LoaderFactory,
    TaskContinuation, SupportCallback , BannerAdEventListener,
    AlarmCloseCallback, SeekChangeListener, ClientCall, NativeAdLoadListener, ViewBinding, ks0, Flow<Any?>,
    e9_2, StrategyProvider
{
    // Selects which of the merged behaviours this instance provides
    @JvmField
    val kind: Int
    @JvmField
    var delegate: Any? = null

    // Used for the instances that wrap a view root, a callback target or a native-ad holder. The
    // caller must pass a delegate whose type matches the methods that will be called.
    constructor(delegate: Any?, kind: Int) {
        this.kind = kind
        this.delegate = delegate
    }

    override fun build(registry: LoaderRegistry): Loader {
        return UrlLoader(delegate as AlarmSupportHelper)
    }

    // The SafeCollector checks that emissions stay in the collecting coroutine's context. It is
    // released in `finally` so it is freed even when the block throws or is cancelled.
    override suspend fun collect(collector: FlowCollector<Any?>) {
        val safe = SafeCollector(collector, coroutineContext)
        try {
            (delegate as suspend FlowCollector<Any?>.() -> Unit).invoke(safe)
        } finally {
            safe.releaseIntercepted()
        }
    }

    override fun onStartTracking(bar: TickSeekBar) {
    }

    // Only kind 19 has a LinearLayout root; every other kind is cast to ConstraintLayout.
    override fun getRoot(): View {
        when(kind) {
            19 -> {
                return delegate as LinearLayout
            }
            else -> {
                return delegate as ConstraintLayout
            }
        }
    }

    // A null settings value never fails the chain. It logs and yields an already completed task.
    override fun proceed(o: Any?): Task<*> {
        when (kind) {
            4 -> {
                val task: Task<*>
                if (o == null) {
                    Log.w(
                        "FirebaseCrashlytics",
                        "Received null app settings, cannot send reports at crash time.",
                        null
                    )
                    task = ClampUtil.completed(null)
                } else {
                    // Kind 4 returns a task that completes only after both recording pending
                    // events and sending reports have finished.
                    val c = delegate as CrashHandlingCallable
                    val controller = c.controller
                    val pendingEventsTask = CrashController.recordPendingEvents(controller)
                    val sendReportsTask = controller.reportingCoordinator.sendReports(controller.workers.common, null)
                    task = ClampUtil.whenAll(Arrays.asList(pendingEventsTask, sendReportsTask))
                }
                return task
            }
            else -> {
                val task: Task<*>
                if (o == null) {
                    Log.w(
                        "FirebaseCrashlytics",
                        "Received null app settings at app startup. Cannot send cached reports",
                        null
                    )
                    task = ClampUtil.completed(null)
                } else {
                    // This branch starts the same two steps but does not wait for them. It marks
                    // the unsent reports task done and returns a completed task at once.
                    val c = delegate as DayViewHolder
                    CrashController.recordPendingEvents(c.target as CrashController)
                    val d=c.target as CrashController
                    d.reportingCoordinator.sendReports(d.workers.common,null)
                    // trySetResult does not throw if the task was already completed.
                    d.unsentReportsTask.trySetResult(null)
                    task = ClampUtil.completed(null)
                }
                return task
            }
        }
    }

    // Copies the stream into `file` and returns false on any IOException. A partly written file
    // may be left behind.
    override fun encode(o: Any?, file: File, options: EncodeOptions): Boolean {
        val `is` = o as InputStream
        var success = false
        val pool = delegate as BytePool
        // A 64 KiB (65536 bytes) buffer is borrowed from the pool. The outer `finally` always
        // returns it, even when opening the file fails.
        val data = pool.get(ByteArray::class.java, 65536) as ByteArray
        try {
            var os: OutputStream? = null
            try {
                os = FileOutputStream(file)
                var read :Int? = null
                while (`is`.read(data).also { read = it } != -1) {
                    // `read` was just set by the loop condition, so `!!` cannot fail here.
                    os.write(data, 0, read!!)
                }
                // The stream is closed inside the `try` so a failing close counts as failure. The
                // second close in `finally` only covers early exits and ignores errors.
                os.close()
                success = true
            } catch (e: IOException) {
                if (Log.isLoggable("StreamEncoder", 3)) {
                    Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
                }
            } finally {
                try {
                    os?.close()
                } catch (e: IOException) { /* Do nothing. */
                }
            }
        } finally {
            pool.put(data)
        }
        return success
    }

    // The request parcel holds the interface token, then a 0/1 presence flag, then the telemetry
    // payload only when the flag is 1.
    @Suppress("UNCHECKED_CAST")
    override fun accept(client: Any?, source: Any?) {
        val service = (client as TelemetryClient).service as TelemetryService
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(service.d)
        val telemetry = delegate as TelemetryData?
        // Presence flag followed by the optional telemetry payload
        if (telemetry == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            telemetry.writeToParcel(parcel, 0)
        }
        try {
            // One-way binder transaction
            service.c.transact(1, parcel, null, 1)
        } finally {
            parcel.recycle()
        }
        (source as TaskSource<Any?>).setResult(null)
    }

    // Synchronized on this instance. Only instances built with kind 18 hold the route set.
    @Synchronized
    fun removeRoute(route: ConnectionRoute) {
        @Suppress("UNCHECKED_CAST")
        (delegate as LinkedHashSet<ConnectionRoute>).remove(route)
    }

    override fun onAlarmClosed() {
        Log.d("bla","alarmBroadCastReceiver in AlarmActivity")
        (delegate as AlarmActivity).finish()
    }

    override fun onStopTracking(bar: TickSeekBar) {
    }

    override fun m(result: f9_2) {
        (delegate as jv).c(result)

    }

    override fun onProgressChange(seekParams: SeekParams) {
        val a2 = seekParams.progress
        with(delegate as DetailsActivity) {
            onSeekProgress(a2)
        }

    }

    // Reports elapsed time; a start of 1000 ms and a current time of 1250 ms report 250.
    override fun b(code: Int, startMillis: Long) {
        (delegate as zzk).i.t(code, System.currentTimeMillis() - startMillis)
    }

    override fun c(code: Int, label: String?, startMillis: Long) {
        (delegate as zzk).i.u(code, System.currentTimeMillis() - startMillis, null, null, label)
    }

    // Type 5 always gets the shared no-op strategy. Every other type gets one DefaultStrategy,
    // created on first use and reused.
    override fun strategyFor(type: Int): Strategy {
        if(type==5) {
            return NoOpStrategy.INSTANCE
        }
        if(delegate == null)
            delegate = DefaultStrategy()
        return delegate as DefaultStrategy
    }

    override fun onAdClicked() {
        Log.d("bla", "ya Banner ad clicked")
    }

    // Kind 7 only logs for a banner. Otherwise the native ad is cleared and the slot redrawn so
    // the failed ad stops showing.
    override fun onAdFailedToLoad(e: AdRequestError) {
        when(kind) {
            7 -> {
                Log.d("bla", "ya Banner ad failed to load with code ${e.code}: ${e.description}")
                
                // Additional context for debugging
                val bannerActivity = delegate as BannerActivity
                val container = bannerActivity.bannerContainer
                val containerChildCount = container?.childCount ?: 0
                val isDestroyed = bannerActivity.isDestroyed
                
                Log.d("bla", "ya Banner: load failed context (container: $container, childCount: $containerChildCount, isDestroyed: $isDestroyed)")
            }
            else -> {
                val c = delegate as NativeAdHolder
                 c.nativeAd=null
                 val slot = c.adSlot
                 if (slot != null) {
                     slot.adapter.notifyDataSetChanged()
                 }
            }
        }

    }

    // The event listener is attached before the ad is stored and the list refreshed.
    override fun onAdLoaded(nativeAd: NativeAd) {
        val c = delegate as NativeAdHolder
        nativeAd.setNativeAdEventListener(c.eventListener)
        c.nativeAd = nativeAd
        val slot = c.adSlot
        if (slot != null) {
            slot.adapter.notifyDataSetChanged()
        }
    }

    override fun onAdLoaded() {
        Log.d("bla", "ya Banner ad loaded")
        val bannerActivity = delegate as BannerActivity
        val isDestroyed = bannerActivity.isDestroyed
        
        // A banner can finish loading after its activity is gone. Only the first child is checked,
        // and only if it is a BannerAdView.
        if (isDestroyed) {
            // Activity is already destroyed: clean up the banner view
            val container = bannerActivity.bannerContainer
            if (container != null && container.childCount > 0) {
                Log.d("bla", "ya Banner: destroying banner view on destroyed activity (childCount: ${container.childCount})")
                val bannerView = container.getChildAt(0)
                if (bannerView is BannerAdView) {
                    bannerView.destroy()
                }
            } else {
                val containerChildCount = container?.childCount ?: 0
                Log.w("bla", "ya Banner: activity destroyed but banner container is empty or null (container: $container, childCount: $containerChildCount)")
            }
            return
        }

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

    // Kind 16 reads and writes the app's private "shared_prefs" file.
    constructor(app: AlarmApp) {
        delegate = app.getSharedPreferences(
                "shared_prefs",
                Context.MODE_PRIVATE
        )
        this.kind=16
    }
    fun isAdMobEnabled(): Boolean = (delegate as SharedPreferences).getBoolean("IS_ADMOB", false)

    // Holding the controller lock makes crashes from concurrent threads get handled one after
    // another. The calling thread blocks until the report task ends. Timeouts and other errors are
    // logged and never rethrown.
    fun handleUncaughtException(settingsSupplier: SettingsSupplier, thread: Thread, throwable: Throwable) {
        val controller = delegate as CrashController
        synchronized(controller) {
            val message = "Handling uncaught exception \"" + throwable + "\" from thread " + thread.name
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null)
            }
            ThreadGuard.check()
            val currentTimeMillis = System.currentTimeMillis()
            val task = controller.workers.common.submit(
                CrashHandlingCallable(controller, currentTimeMillis, throwable, thread, settingsSupplier)
            )
            try {
                TaskWaiter.awaitResult(task)
            } catch (e: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e)
            }
        }
    }

    fun setBooleanPref(key: String, value: Boolean) {
        with(delegate as SharedPreferences) {
            // A missing key reads as `!value`, so the first write of any value always happens.
            // Unchanged values are not rewritten. apply() commits asynchronously.
            if (getBoolean(key, !value) == (value)) return
            edit().putBoolean(key, value).apply()
        }
    }

    fun setIntPref(key: String, value: Int) {
        with(delegate as SharedPreferences) {
            // A missing key reads as Integer.MIN_VALUE, so writing that exact value to an absent
            // key is skipped.
            if (getInt(key, Integer.MIN_VALUE) == (value)) return
            edit().putInt(key, value).apply()
        }
    }

    fun setLongPref(key: String, value: Long) {
        with(delegate as SharedPreferences) {
            // A missing key reads as Long.MIN_VALUE, so writing that exact value to an absent key
            // is skipped.
            if (getLong(key, Long.MIN_VALUE) == (value)) return
            edit().putLong(key, value).apply()
        }
    }

    fun setStringPref(key: String, value: String?) {
        with(delegate as SharedPreferences) {
            // A missing key reads as null, so writing null to an absent key is skipped. Otherwise
            // putString with null removes the key.
            if (getString(key, null) == (value)) return
            edit().putString(key, value).apply()
        }
    }

    // Returns null when the file is absent or when reading or parsing fails. The stream is closed
    // in every case.
    fun readCachedSettings(): JSONObject? {
        var fileInputStream: FileInputStream? = null
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Checking for cached settings...", null)
        }
        return try {
            val settingsFile = delegate as File
            if (settingsFile.exists()) {
                fileInputStream = FileInputStream(settingsFile)
                val settingsJson = JSONObject(IoUtils.readFully(fileInputStream))
                return settingsJson
            }
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Settings file does not exist.", null)
            }
            null
        } catch (e: Exception) {
            Log.e("FirebaseCrashlytics", "Failed to fetch cached settings", e)
            null
        } finally {
            IoUtils.closeOrLog(fileInputStream, "Error while closing settings cache file.")
        }
    }

    @Throws(JSONException::class)
    fun parseSettingsJson(obj: JSONObject): Settings {
        // Throws JSONException when "settings_version" is missing or not an int. Only version 3
        // gets the LockHolder transform; any other version falls back to defaults.
        val version: Int = obj.getInt("settings_version")
        val t: SettingsTransform = when (version) {
            3 -> {
                LockHolder(25)
            }
            else -> {
                Log.e(
                    "FirebaseCrashlytics",
                    "Could not determine SettingsJsonTransform for settings version $version. Using default settings values.",
                    null
                )
                DefaultTransform(24)

            }
        }
        return t.fromJson(delegate as LockHolder, obj)
    }

    fun setAlarmForDay(alarm_id: Int, day: Int, checked: Boolean) {
        // The key is one per alarm and day, e.g. alarm 3, day 2 gives "alarm_3_forDay_2".
        setBooleanPref("alarm_${alarm_id}_forDay_$day", checked)
    }

    constructor(c: CrashHandlingCallable, s: String) {
        delegate = c
        this.kind=4
    }

    constructor(component: DeferredComponent, c: DayViewHolder) {
        this.kind=29
        delegate  = c
        // `this` is handed to the availability handler, which may run it once the component
        // becomes available.
        component.whenAvailable(AvailabilityHandler(this))
    }
    fun setAlarmSound( alarm_id: Int, sound: String?) {
        setStringPref("ALARM_SOUND_$alarm_id", sound)
    }

    fun getAlarmSound(curid: Int): String {
        val name = "ALARM_SOUND_$curid"
        // A missing per-alarm key falls back to the global default ringtone.
        val globalDefaultSound = (delegate as SharedPreferences).getString("DEFAULT_ALARM_RINGTONE", "") ?: ""
        var sound = (delegate as SharedPreferences).getString(name, globalDefaultSound) ?: ""
        
        // A stored per-alarm value that is empty also falls back to the global default. The result
        // is an empty string when neither is set.
        if (sound.isEmpty()) {
            // Fall back to the global default ringtone
            sound = (delegate as SharedPreferences).getString("DEFAULT_ALARM_RINGTONE", "") ?: ""
            if (sound.isEmpty()) {
                return ""
            }
        }
        return sound
    }
    constructor(c: zzz) {
        this.kind=26
        // A null argument fails here, at construction, rather than later inside a callback.
        delegate  = Objects.requireNonNull(c)
    }
    constructor(c: zzk) {
        this.kind=22
        delegate  = Objects.requireNonNull(c)
    }
    fun handleOverlayEvent(qt: qt0) {
        val overlay = delegate as zzz
        val b1 = qt.b
        // The label is applied only when non-empty and the flag read from `nh.Ub` is false.
        if (!TextUtils.isEmpty(b1)) {
            val hh1 = nh.Ub
            if (!(zzbd.zzc().a(hh1) as Boolean)) {
                overlay.a = b1
            }
        }

        val a2 = qt.a
        when (a2) {
            8152 -> {
                overlay.a("onLMDOverlayOpened", HashMap<String, String>())
            }

            8153 -> {
                overlay.a("onLMDOverlayClicked", HashMap<String, String>())
            }

            8155 -> {
                overlay.a("onLMDOverlayClose", HashMap<String, String>())
            }

            // Clears both fields and resets `e` to false.
            8157 -> {
                overlay.a = null
                overlay.b = null
                overlay.e = false

            }

            // These three codes are all reported as a failed open, with the code itself as the
            // "error" parameter.
            8160, 8161, 8162 -> {
                val params = HashMap<String, String>()
                params["error"] = a2.toString()
                overlay.a("onLMDOverlayFailedToOpen", params)
            }

            else -> {

            }
        }
    }
    fun hasSku(skuId: String): Boolean = (delegate as SharedPreferences).getBoolean(skuId, false)

    fun hasPremium(): Boolean = hasSku("premium_month") || hasSku("premium_year")

    // Premium of either length also counts as ads removed.
    fun hasAdsRemoved(): Boolean = hasSku("removeads") || hasPremium()

    constructor(fileStore: FileStore) {
        delegate  = File(fileStore.rootDir as File, "com.crashlytics.settings.json")
        this.kind=23
    }
    // Kinds 2 and 12 wrap another helper built with kind 0 and 13. Kind 28 leaves `delegate` null.
    // Any kind not listed gets a BoundedCache(500L).
    constructor(i: Int) {
        this.kind=i
        when(i) {
            2 -> {
                delegate  = AlarmSupportHelper(0)
            }
            10 -> {
                delegate  = ConnectionPoolHolder(TaskScheduler.DEFAULT)
            }
            12 -> {
                delegate  = AlarmSupportHelper(13)
            }
            13 -> {
                delegate  = SimpleTask()
            }
            18 -> {
                delegate  = LinkedHashSet<ConnectionRoute>()
            }
            28 -> {
            }
            else -> {
                delegate  = BoundedCache(500L)
            }
        }
    }
    // A sound with no "is_new_<fileName>" key counts as new, because the default read is true.
    fun countNewSounds(allMusic: ArrayList<*>): Int {
        return allMusic.count { music ->
            val key = "is_new_${(music as SleepMusic).fileName}"
            (delegate as SharedPreferences).getBoolean(key, true)
        }
    }
    constructor(block: suspend FlowCollector<Any?>.() -> Unit) {
        delegate  = block
        this.kind=25
    }

    constructor(dt: dt2) {
        // No core threads, an unbounded maximum and a SynchronousQueue. Each task that finds no
        // idle thread starts a new one, and idle threads end after 60 seconds.
        delegate  = ThreadPoolExecutor(
            0,
            Int.MAX_VALUE,
            60L,
            TimeUnit.SECONDS,
            SynchronousQueue(),
            dt
        )
        this.kind=17
    }

    fun hasMusicInCategory(
        categoryId: String,
        allMusicItems: ArrayList<*>
    ): Boolean {
        val categoryMusic = allMusicItems.filterTo(ArrayList<Any?>()) { (it as SleepMusic).categoryId == categoryId }


        // True when at least one item in the category is still new. An empty category gives false.
        return countNewSounds(categoryMusic) > 0

    }

    // Returns an empty list when nothing is cached or the JSON is malformed. Non-object entries
    // are skipped, and missing fields get empty or zero defaults.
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

    // Same rules as the category cache: nothing cached or bad JSON gives an empty list, non-object
    // entries are skipped, missing fields take defaults.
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
    fun getTheme(): Theme {
        // Any unknown stored id maps to Carbon, which is also the default when no id is stored.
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
        // The entry is taken as seconds, e.g. an entry of 30 gives 30000 ms.
        return AlarmUtils.fadeDurations[getFadeValueIndex()] * 1000L
    }
    fun getFadeValueIndex(): Int {
        // Stored indices above 9 are capped, so 12 reads as 9.
        return (delegate as SharedPreferences).getInt("fadeValueIndex", 0).coerceAtMost(9)
    }
    fun getThemeId(): Int {
        return (delegate as SharedPreferences).getInt("theme_id", R.style.CarbonTheme)
    }
    fun getThemeBackground(theme: Theme): Uri {
        // The key joins the prefix and theme name with no separator, e.g. Dawn gives
        // "KEY_THEME_BGDawn".
        val key = "KEY_THEME_BG" + theme.name
        return Uri.parse((delegate as SharedPreferences).getString(key, "") ?: "")
    }

    fun is24HourFormat(): Boolean {
        return (delegate as SharedPreferences).getBoolean("is24hour", false)
    }

}
