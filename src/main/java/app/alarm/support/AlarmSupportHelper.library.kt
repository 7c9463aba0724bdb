/*
 * Gathers many unrelated roles in one class: each constructor stores a kind number and a delegate
 * object, and each interface method or helper casts delegate to the one type its role expects. The
 * roles include a URL loader factory, a flow built from a suspend block, continuations that send
 * crash reports once settings arrive, copying an input stream into a file through a pooled buffer,
 * a one-way telemetry binder call, a set of connection routes, a strategy lookup,
 * uncaught-exception handling, and reading and parsing a cached settings file. An instance serves
 * only the role its constructor set up. Calling a method that belongs to another role fails with a
 * ClassCastException from the cast.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

// Library kinds of AlarmSupportHelper (Glide, Crashlytics, Firebase, Google Mobile Ads
// internals, kotlinx flow), moved here verbatim. No app caller selects them: out of the build.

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

class AlarmSupportHelper: DataEncoder, LoaderFactory, TaskContinuation, ClientCall, ks0, Flow<Any?>, e9_2, StrategyProvider {
    override fun build(registry: LoaderRegistry): Loader {
        // The delegate must itself be an AlarmSupportHelper, as set by the kind 2 and kind 12
        // constructors. The registry argument is not consulted.
        return UrlLoader(delegate as AlarmSupportHelper)
    }

    override suspend fun collect(collector: FlowCollector<Any?>) {
        // SafeCollector binds the collector to the caller's coroutine context, so emissions from
        // the block are checked against it. releaseIntercepted in the finally runs even when the
        // block throws or is cancelled.
        val safe = SafeCollector(collector, coroutineContext)
        try {
            (delegate as suspend FlowCollector<Any?>.() -> Unit).invoke(safe)
        } finally {
            safe.releaseIntercepted()
        }
    }
    override fun proceed(o: Any?): Task<*> {
        // Kind 4, from the CrashHandlingCallable constructor, sends at crash time. Every other
        // kind expects a DayViewHolder delegate whose target is a CrashController, as the kind 29
        // constructor stores.
        when (kind) {
            4 -> {
                val task: Task<*>
                // The argument is the settings result. When it is null, nothing is recorded or
                // sent, and an already completed task is returned so callers can still chain on
                // it.
                if (o == null) {
                    Log.w(
                        "FirebaseCrashlytics",
                        "Received null app settings, cannot send reports at crash time.",
                        null
                    )
                    task = ClampUtil.completed(null)
                } else {
                    val c = delegate as CrashHandlingCallable
                    val controller = c.controller
                    val pendingEventsTask = CrashController.recordPendingEvents(controller)
                    val sendReportsTask = controller.reportingCoordinator.sendReports(controller.workers.common, null)
                    // whenAll joins the recording task and the sending task, so whoever waits on
                    // the result waits for both to finish.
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
                    val c = delegate as DayViewHolder
                    // Unlike kind 4, this branch does not wait on the recording or sending tasks.
                    // It marks unsentReportsTask with a null result and returns a task that is
                    // already complete.
                    CrashController.recordPendingEvents(c.target as CrashController)
                    val d=c.target as CrashController
                    d.reportingCoordinator.sendReports(d.workers.common,null)
                    d.unsentReportsTask.trySetResult(null)
                    task = ClampUtil.completed(null)
                }
                return task
            }
        }
    }

    override fun encode(o: Any?, file: File, options: EncodeOptions): Boolean {
        // The argument must be an InputStream and the delegate a BytePool. The input stream is
        // left open for the caller.
        val `is` = o as InputStream
        var success = false
        val pool = delegate as BytePool
        // A 65536-byte buffer is borrowed from the pool. The outer finally returns it even when
        // opening the file throws.
        val data = pool.get(ByteArray::class.java, 65536) as ByteArray
        try {
            var os: OutputStream? = null
            try {
                os = FileOutputStream(file)
                var read :Int? = null
                // Each read fills up to 65536 bytes, and only the bytes actually read are written.
                // For example, a 100000-byte stream is read as 65536 bytes, then 34464 bytes, then
                // -1, which ends the loop.
                while (`is`.read(data).also { read = it } != -1) {
                    os.write(data, 0, read!!)
                }
                // Closing inside the try means a failure while flushing counts as an IOException
                // and leaves success false. The second close in the finally covers the error path,
                // and closing a FileOutputStream twice does nothing.
                os.close()
                success = true
            } catch (e: IOException) {
                // Level 3 is Log.DEBUG, so the failure is logged only when debug logging is
                // enabled for this tag.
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
        // The result is false after any IOException, and in that case the file keeps whatever
        // bytes were written before the failure.
        return success
    }

    @Suppress("UNCHECKED_CAST")
    override fun accept(client: Any?, source: Any?) {
        // The client must be a TelemetryClient whose service is a TelemetryService. The delegate,
        // which may be null, is the payload to send.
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
        // If transact throws, the parcel is still recycled, but source never receives a result
        // because setResult runs only after the try.
        try {
            // One-way binder transaction
            service.c.transact(1, parcel, null, 1)
        } finally {
            parcel.recycle()
        }
        (source as TaskSource<Any?>).setResult(null)
    }

    /**
     * Synchronizing on this instance keeps concurrent removals on the kind 18 LinkedHashSet from
     * interleaving. Removing a route that is not in the set does nothing.
     */
    @Synchronized
    fun removeRoute(route: ConnectionRoute) {
        @Suppress("UNCHECKED_CAST")
        (delegate as LinkedHashSet<ConnectionRoute>).remove(route)
    }
    override fun m(result: f9_2) {
        (delegate as jv).c(result)

    }
    /**
     * The value passed on is the elapsed milliseconds. For example, a startMillis of 1000 read at
     * 1250 passes 250.
     */
    override fun b(code: Int, startMillis: Long) {
        (delegate as zzk).i.t(code, System.currentTimeMillis() - startMillis)
    }

    override fun c(code: Int, label: String?, startMillis: Long) {
        (delegate as zzk).i.u(code, System.currentTimeMillis() - startMillis, null, null, label)
    }

    /**
     * Type 5 always gets the shared NoOpStrategy. Any other type lazily creates one
     * DefaultStrategy, stores it in delegate and returns that same object on later calls.
     */
    override fun strategyFor(type: Int): Strategy {
        if(type==5) {
            return NoOpStrategy.INSTANCE
        }
        if(delegate == null)
            delegate = DefaultStrategy()
        return delegate as DefaultStrategy
    }
    /**
     * The controller's monitor is held throughout, so concurrent uncaught exceptions are handled
     * one at a time. Timeouts and other failures are logged and swallowed, so the calling thread
     * returns normally.
     */
    fun handleUncaughtException(settingsSupplier: SettingsSupplier, thread: Thread, throwable: Throwable) {
        val controller = delegate as CrashController
        synchronized(controller) {
            val message = "Handling uncaught exception \"" + throwable + "\" from thread " + thread.name
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", message, null)
            }
            ThreadGuard.check()
            val currentTimeMillis = System.currentTimeMillis()
            // The CrashHandlingCallable carries the time the exception was handled, and the
            // calling thread blocks on it through TaskWaiter.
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
    /**
     * Returns the parsed JSON when the settings file exists. It returns null when the file is
     * missing or when reading or parsing throws. The finally closes the stream even on the early
     * return inside the try.
     */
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

    /**
     * Version 3 uses LockHolder(25), and any other version is logged and falls back to
     * DefaultTransform(24). A missing settings_version makes getInt throw JSONException, and the
     * delegate must be a LockHolder.
     */
    @Throws(JSONException::class)
    fun parseSettingsJson(obj: JSONObject): Settings {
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
    /**
     * Builds the kind 4 crash-time continuation, whose delegate is the CrashHandlingCallable that
     * supplies the controller used in proceed.
     */
    constructor(c: CrashHandlingCallable, s: String) {
        delegate = c
        this.kind=4
    }

    /**
     * Builds kind 29. The delegate is assigned before whenAvailable, so it is already set if the
     * handler runs during registration.
     */
    constructor(component: DeferredComponent, c: DayViewHolder) {
        this.kind=29
        delegate  = c
        component.whenAvailable(AvailabilityHandler(this))
    }
    /**
     * requireNonNull makes a null argument fail here, at construction, rather than later at a
     * cast.
     */
    constructor(c: zzz) {
        this.kind=26
        delegate  = Objects.requireNonNull(c)
    }
    constructor(c: zzk) {
        this.kind=22
        delegate  = Objects.requireNonNull(c)
    }
    /**
     * A non-empty qt.b is copied into overlay.a unless the flag read for nh.Ub is true. Codes
     * 8152, 8153 and 8155 report named events with empty parameters, and 8157 clears three overlay
     * fields.
     */
    fun handleOverlayEvent(qt: qt0) {
        val overlay = delegate as zzz
        val b1 = qt.b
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

            8157 -> {
                overlay.a = null
                overlay.b = null
                overlay.e = false

            }

            // These codes report a failure with the code itself as the error parameter; for
            // example, 8161 sends error=8161. Any other code is ignored.
            8160, 8161, 8162 -> {
                val params = HashMap<String, String>()
                params["error"] = a2.toString()
                overlay.a("onLMDOverlayFailedToOpen", params)
            }

            else -> {

            }
        }
    }
    /**
     * Kind 23 keeps the path of the settings file under the store's root directory, which
     * readCachedSettings reads.
     */
    constructor(fileStore: FileStore) {
        delegate  = File(fileStore.rootDir as File, "com.crashlytics.settings.json")
        this.kind=23
    }
    /**
     * Kinds 2 and 12 nest another helper, of kind 0 and kind 13. For example,
     * AlarmSupportHelper(12) builds AlarmSupportHelper(13), whose delegate is a SimpleTask. Kind
     * 28 leaves delegate unset, and every kind not listed gets BoundedCache(500L).
     */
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
    /**
     * Kind 25 stores the block that collect later runs with a SafeCollector as its receiver.
     */
    constructor(block: suspend FlowCollector<Any?>.() -> Unit) {
        delegate  = block
        this.kind=25
    }

    /**
     * The pool has no core threads and no practical maximum, and idle threads end after 60
     * seconds. The SynchronousQueue hands each task straight to a thread, so a new thread starts
     * whenever none is idle; dt serves as the thread factory.
     */
    constructor(dt: dt2) {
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
}
