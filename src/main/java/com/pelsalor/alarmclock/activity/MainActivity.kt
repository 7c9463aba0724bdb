/*
 * Runs the main alarm list screen: it shows the alarms, keeps a countdown to the next one, and
 * drives the ads, consent, permission and download work around them. onCreate checks every
 * required view before it builds the binding. It then wires padding, the ad controller, the
 * permission flow, the adapter, the swipe and click handlers, the local broadcast receiver, the
 * consent update and the ringtone downloads. onResume reloads and maybe shows an interstitial,
 * refreshes the list, restarts the countdown, and runs the permission checks, which can end in
 * handleState. handleState acts on whatever MainState is stored in state and then resets it to
 * Idle, while onPause cancels the countdown that updateCountdown starts.
 */
package com.pelsalor.alarmclock.activity

import app.alarm.adapters.AlarmAdapter
import ads.ConsentFailureListener
import alarm.Alarm
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import ads.ConsentManager
import ads.ConsentUpdateListener
import app.alarm.ui.UnhandledStateException
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.firestore.FirebaseFirestore
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.app.AlarmApp
import com.pelsalor.alarmclock.services.TimerService
import listeners.DownloadSuccessLogger
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import repository.AlarmRepository
import databinding.ActivityMainBinding
import eightbitlab.com.blurview.BlurView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import listeners.FailureListener
import app.alarm.AlarmUtils
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskExecutors
import app.alarm.ui.ActionClickListener
import app.alarm.ui.MainState
import app.alarm.ui.AdBannerController
import app.alarm.ui.PermissionFlow
import com.pelsalor.alarmclock.receivers.AlarmStateBroadcastReceiver
import app.alarm.ui.AlarmSwipeCallback
import app.alarm.ui.AlarmTapped
import app.alarm.ui.AlarmWithIndex
import app.alarm.ui.BannerActivity
import app.alarm.ui.CountdownTimerListener
import app.alarm.ui.CreateAlarm
import app.alarm.ui.DispatchFunction
import app.alarm.ui.DispatchingLambda
import ui.Idle
import app.alarm.ui.LayoutPaddingListener
import app.alarm.ui.MainRefreshListener
import app.alarm.ui.PermissionClickListener
import app.alarm.ui.ScrollToTopRunnable
import app.alarm.ui.TaskRunnable
import app.util.AppUtils
import java.io.File
import java.util.Calendar

/**
 * The screen extends BannerActivity, whose onBannerHeightChanged callback is overridden below to
 * keep the list and the floating button clear of the banner.
 */
class MainActivity : BannerActivity() {
    /**
     * Assigned in onCreate only after every required view lookup succeeds, so onPause, onResume
     * and the other methods depend on onCreate having finished without throwing.
     */
    lateinit var binding: ActivityMainBinding
    /**
     * Set in onCreate, and read in onResume for the interstitial objects and the activity used to
     * show them.
     */
    lateinit var mainActivityFlavor: AdBannerController
    /**
     * Built in onCreate from the binding, and driven on every onResume through start() and its
     * overlay permission flags.
     */
    lateinit var permissionsManager: PermissionFlow
    /**
     * Holds the timer that updateCountdown starts; it is null until then and is cancelled before
     * each restart and in onPause, so at most one countdown from this field is running.
     */
    var countDownTimer: CountDownTimer?
    var insetsApplied = false
    /**
     * Holds the pending action that handleState carries out; every handled state is reset to Idle
     * afterwards.
     */
    var state: MainState

    /**
     * Created on first access, which is the setAdapter call in onCreate; if the invoked value is
     * not an AlarmAdapter, the cast throws ClassCastException.
     */
    val adapter: AlarmAdapter by lazy { DispatchingLambda(this, 0).invoke() as AlarmAdapter }
    val handler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy.
     */
    val alarmReceiver: AlarmStateBroadcastReceiver
    /**
     * Posted to handler in onResume, with any earlier pending post removed first.
     */
    val refreshRunnable: Runnable

    /**
     * Runs at construction, before onCreate, so the receiver and the runnable already exist when
     * onCreate registers and onResume posts them.
     */
    init {
        this.state = Idle
        this.countDownTimer = null
        this.alarmReceiver = AlarmStateBroadcastReceiver(MainRefreshListener(this))
        this.refreshRunnable = TaskRunnable(this, 0)
    }

    /**
     * Request code 101 is the one handleState uses when it starts DetailsActivity, and -1 is
     * Activity.RESULT_OK, so only a confirmed detail screen reloads the whole list; a cancelled
     * one leaves the list untouched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == -1 && requestCode == 101) {
            val adapter: AlarmAdapter = this.adapter
            adapter.reload()
            adapter.notifyDataSetChanged()
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Inflates without a parent and without attaching, because setContentView attaches the
        // root later.
        val rootView: View = layoutInflater.inflate(R.layout.activity_main, null as ViewGroup?, false)
        // Records the id being looked up before each check, so when a lookup returns null the
        // nesting falls through to the throw with that id. For example, if blurView is absent,
        // missingId is still R.id.blurView and the exception names that resource.
        var missingId = R.id.activeSnoozeContainer
        val constraintLayout: ConstraintLayout? =
            ViewBindings.findChildViewById<ConstraintLayout>(rootView, R.id.activeSnoozeContainer)
        if (constraintLayout != null) {
            missingId = R.id.bStopSnooze
            val stopSnoozeButton: Button? = ViewBindings.findChildViewById<Button>(rootView, R.id.bStopSnooze)
            if (stopSnoozeButton != null) {
                missingId = R.id.blurView
                val blurView: BlurView? = ViewBindings.findChildViewById<BlurView>(rootView, R.id.blurView)
                if (blurView != null) {
                    missingId = R.id.bottomInsetContainer
                    // This view, and likewise glPreviewAction, preview, tvAllow, tvDontAllow,
                    // tvMsg and tvPostTitle, is only checked for presence and is not passed to the
                    // binding constructor.
                    if (ViewBindings.findChildViewById<ConstraintLayout>(rootView, R.id.bottomInsetContainer) != null) {
                        missingId = R.id.fab
                        val floatingActionButton: FloatingActionButton? =
                            ViewBindings.findChildViewById<FloatingActionButton>(rootView, R.id.fab)
                        if (floatingActionButton != null) {
                            missingId = R.id.glPreviewAction
                            if (ViewBindings.findChildViewById<Guideline>(rootView, R.id.glPreviewAction) != null) {
                                missingId = R.id.ibSettings
                                val imageButton: ImageButton? =
                                    ViewBindings.findChildViewById<ImageButton>(rootView, R.id.ibSettings)
                                if (imageButton != null) {
                                    missingId = R.id.ibSleepTimer
                                    val appCompatImageButton: AppCompatImageButton? =
                                        ViewBindings.findChildViewById<AppCompatImageButton>(rootView, R.id.ibSleepTimer)
                                    if (appCompatImageButton != null) {
                                        missingId = R.id.ivNew
                                        val imageView: ImageView? = ViewBindings.findChildViewById<ImageView>(rootView, R.id.ivNew)
                                        if (imageView != null) {
                                            missingId = R.id.postPreview
                                            val postPreview: ConstraintLayout? =
                                                ViewBindings.findChildViewById<ConstraintLayout>(rootView, R.id.postPreview)
                                            if (postPreview != null) {
                                                missingId = R.id.preview
                                                if (ViewBindings.findChildViewById<ConstraintLayout>(rootView, R.id.preview) != null) {
                                                    missingId = R.id.recycler
                                                    val recyclerView: RecyclerView? =
                                                        ViewBindings.findChildViewById<RecyclerView>(rootView, R.id.recycler)
                                                    if (recyclerView != null) {
                                                        missingId = R.id.tvAllow
                                                        if (ViewBindings.findChildViewById<TextView>(rootView, R.id.tvAllow) != null) {
                                                            missingId = R.id.tvDontAllow
                                                            if (ViewBindings.findChildViewById<TextView>(rootView, R.id.tvDontAllow) != null) {
                                                                missingId = R.id.tvMsg
                                                                if (ViewBindings.findChildViewById<TextView>(rootView, R.id.tvMsg) != null) {
                                                                    missingId = R.id.tvPostTitle
                                                                    if (ViewBindings.findChildViewById<TextView>(rootView, R.id.tvPostTitle) != null) {
                                                                        missingId = R.id.tvTimer
                                                                        val textView: TextView? =
                                                                            ViewBindings.findChildViewById<TextView>(rootView, R.id.tvTimer)
                                                                        if (textView != null) {
                                                                            missingId = R.id.tvWarning
                                                                            val warningIcon: ImageView? =
                                                                                ViewBindings.findChildViewById<ImageView>(rootView, R.id.tvWarning)
                                                                            if (warningIcon != null) {
                                                                                // The root is cast to CoordinatorLayout, so a layout
                                                                                // with a different root type throws
                                                                                // ClassCastException here.
                                                                                this.binding = ActivityMainBinding(
                                                                                    rootView as CoordinatorLayout,
                                                                                    constraintLayout,
                                                                                    stopSnoozeButton,
                                                                                    blurView,
                                                                                    floatingActionButton,
                                                                                    imageButton,
                                                                                    appCompatImageButton,
                                                                                    imageView,
                                                                                    postPreview,
                                                                                    recyclerView,
                                                                                    textView,
                                                                                    warningIcon
                                                                                )
                                                                                setContentView(this.binding.root)
                                                                                applyStatusBarPadding(this.binding.blurView)
                                                                                // Until the blur view has been laid out, its height
                                                                                // is not final, so the recycler's top padding is
                                                                                // left to a layout change listener; otherwise it is
                                                                                // computed right away.
                                                                                if (!this.binding.blurView.isLaidOut() || this.binding.blurView.isLayoutRequested()) {
                                                                                    this.binding.blurView.addOnLayoutChangeListener(
                                                                                        LayoutPaddingListener(
                                                                                            this,
                                                                                            0
                                                                                        )
                                                                                    )
                                                                                } else {
                                                                                    val dimensionPixelSize: Int = getResources()
                                                                                        .getDimensionPixelSize(R.dimen._6sdp)
                                                                                    // Top padding is the blur view's height plus the
                                                                                    // _6sdp dimension; for example, a height of 120 px
                                                                                    // and a dimension of 12 px give 132.
                                                                                    val topPadding: Int = this.binding.blurView.getHeight() + dimensionPixelSize
                                                                                    // Padding is set only when it differs, which avoids
                                                                                    // an extra layout pass when it is already correct.
                                                                                    if (this.binding.recycler.getPaddingTop() != topPadding) {
                                                                                        this.binding.recycler
                                                                                            .setPadding(
                                                                                                this.binding.recycler.getPaddingLeft(),
                                                                                                topPadding,
                                                                                                this.binding.recycler.getPaddingRight(),
                                                                                                this.binding.recycler.getPaddingBottom()
                                                                                            )
                                                                                    }
                                                                                    if (!this.insetsApplied) {
                                                                                        // The scroll is posted so it runs after the new
                                                                                        // padding has been applied to the list.
                                                                                        this.binding.recycler.post(ScrollToTopRunnable(this, topPadding))
                                                                                        this.insetsApplied = true
                                                                                    }
                                                                                }
                                                                                // The "new" badge starts hidden, and onResume
                                                                                // decides whether to show it.
                                                                                this.binding.ivNew.setVisibility(View.GONE)
                                                                                val flavor = AdBannerController(this)
                                                                                this.mainActivityFlavor = flavor
                                                                                AlarmRepository.helper().setBooleanPref("IS_YANDEX_BANNER", false)
                                                                                // Initialization runs on an IO-dispatcher coroutine,
                                                                                // so onCreate continues without waiting for it.
                                                                                CoroutineScope(Dispatchers.IO).launch { flavor.initialize() }
                                                                                val mainBinding = this.binding
                                                                                // PermissionFlow takes the finished binding, so it
                                                                                // has to be created after the binding assignment
                                                                                // above.
                                                                                this.permissionsManager = PermissionFlow(this, mainBinding)
                                                                                mainBinding.postPreview.setVisibility(View.GONE)
                                                                                mainBinding.fab.setVisibility(View.VISIBLE)
                                                                                // Both views share one listener type that calls into
                                                                                // the same permission manager; only the integer
                                                                                // argument differs.
                                                                                mainBinding.postPreview
                                                                                    .setOnClickListener(PermissionClickListener(this.permissionsManager, 0))
                                                                                mainBinding.tvWarning
                                                                                    .setOnClickListener(PermissionClickListener(this.permissionsManager, 1))
                                                                                this.binding.recycler.setAdapter(this.adapter)
                                                                                ItemTouchHelper(AlarmSwipeCallback(this)).attachToRecyclerView(this.binding.recycler)
                                                                                // All four buttons use ActionClickListener with this
                                                                                // activity, told apart only by the integer argument
                                                                                // 0 to 3.
                                                                                this.binding.fab.setOnClickListener(ActionClickListener(this, 0))
                                                                                this.binding.ibSettings.setOnClickListener(ActionClickListener(this, 1))
                                                                                this.binding.ibSleepTimer.setOnClickListener(ActionClickListener(this, 2))
                                                                                this.binding.bStopSnooze.setOnClickListener(ActionClickListener(this, 3))
                                                                                // A failure to register is only printed, and the
                                                                                // screen continues without receiving these
                                                                                // broadcasts.
                                                                                try {
                                                                                    // The receiver is registered for the three local
                                                                                    // actions stop_alarm, set_alarm and snooze_alarm.
                                                                                    val intentFilter: IntentFilter = IntentFilter()
                                                                                    intentFilter.addAction("stop_alarm")
                                                                                    intentFilter.addAction("set_alarm")
                                                                                    intentFilter.addAction("snooze_alarm")
                                                                                    LocalBroadcastManager.getInstance(this)
                                                                                        .registerReceiver(this.alarmReceiver, intentFilter)
                                                                                } catch (e2: Exception) {
                                                                                    e2.printStackTrace()
                                                                                }
                                                                                // Requests a consent info update only once per process
                                                                                val consentManager: ConsentManager = AlarmApp.consentManager
                                                                                // The flag is set before the request is sent, so a
                                                                                // later onCreate, even one that runs while the
                                                                                // request is still pending, does not send a second
                                                                                // one.
                                                                                if (!consentManager.updateRequested) {
                                                                                    consentManager.updateRequested = true
                                                                                    val consentInformation = UserMessagingPlatform.getConsentInformation(this)
                                                                                    // The consent information is kept on the shared
                                                                                    // manager, which both listeners below also receive.
                                                                                    consentManager.consentInformation = consentInformation
                                                                                    consentInformation.requestConsentInfoUpdate(
                                                                                        this,
                                                                                        ConsentRequestParameters.Builder().build(),
                                                                                        ConsentUpdateListener(consentManager, this),
                                                                                        ConsentFailureListener(consentManager),
                                                                                    )
                                                                                }
                                                                                // Downloads premium ringtones that are not stored locally yet
                                                                                if (AppUtils.isNetworkConnected(this)) {
                                                                                    val stringArray: Array<String> =
                                                                                        getResources()
                                                                                            .getStringArray(R.array.premiumRingtoneFileNames)
                                                                                    val length: Int = stringArray.size
                                                                                    var index = 0
                                                                                    // Each name in the premiumRingtoneFileNames array is
                                                                                    // mapped to an internal file, and only files that
                                                                                    // don't exist yet are downloaded, so finished
                                                                                    // downloads are skipped on later launches.
                                                                                    while (index < length) {
                                                                                        val fileName: String = stringArray[index]
                                                                                        val internalFile: File =
                                                                                            AppUtils.getInternalFile(this, fileName)
                                                                                        if (!internalFile.exists()) {
                                                                                            val downloadTask = AppUtils.downloadPremiumRingtone(internalFile)
                                                                                            val successLogger = DownloadSuccessLogger(3)
                                                                                            downloadTask.addOnSuccessListener(OnSuccessListener(successLogger))
                                                                                            val failureListener: FailureListener = FailureListener(1)
                                                                                            downloadTask.addOnFailureListener(failureListener)
                                                                                        }
                                                                                        index++
                                                                                    }
                                                                                }
                                                                                // Returns here on the normal path, because reaching
                                                                                // the end of the nested checks means one lookup
                                                                                // returned null.
                                                                                return
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required view was not found; the message carries the full resource
        // name of missingId.
        val resourceName: String = rootView.getResources().getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.alarmReceiver)
    }

    override fun onPause() {
        super.onPause()
        // Hides the countdown and stops its ticks while paused; onResume calls updateCountdown,
        // which starts it again.
        this.binding.tvTimer.setVisibility(View.GONE)
        this.countDownTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        val flavor = this.mainActivityFlavor
        // Reloads the interstitials when the last load is older than an hour
        val mainPrefs = AlarmRepository.helper()
        // A missing timestamp defaults to 0, so the elapsed time is the whole current epoch time
        // and the interstitial is always loaded the first time.
        val mainElapsed = System.currentTimeMillis() - mainPrefs.sharedPreferences
            .getLong("LAST_ADMOB_INTER_LOAD_TIME_".plus("MAIN_ADMOB_INTER"), 0L)
        val mainAdmobInter = flavor.interstitialAd
        if (mainElapsed > 3600000L) {
            mainAdmobInter.loadInterstitial()
        }
        val settingsPrefs = AlarmRepository.helper()
        val settingsElapsed = System.currentTimeMillis() - settingsPrefs.sharedPreferences
            .getLong("LAST_ADMOB_INTER_LOAD_TIME_".plus("SETTINGS_ADMOB_INTER"), 0L)
        val settingsAdmobInter = flavor.settingsInterstitialAd
        if (settingsElapsed > 3600000L) {
            settingsAdmobInter.loadInterstitial()
        }
        val interPrefs = AlarmRepository.helper()
        // adsRemoved gates only the interstitial shown after settings; the sleep timer branch
        // below does not read it.
        val adsRemoved: Boolean = interPrefs.hasAdsRemoved()
        val flavorActivity = flavor.activity
        // Shows an interstitial after the settings screen or after the sleep timer
        run {
            if (!adsRemoved) {
                val sharedPreferences = interPrefs.sharedPreferences
                val counter = sharedPreferences.getInt("SETTINGS_OPENED_COUNTER", 0)
                Log.d("bla", "shouldShowInterAfterSettings, counter = $counter")
                // An ad is shown when the counter has changed since the last show and equals 3 or
                // is at least 6. For example, counter 3 with last 0 shows and stores 3; a resume
                // still at 3 skips; 4 and 5 skip; 6 shows; 7 shows again because 7 differs from 6.
                if (counter != sharedPreferences.getInt("LAST_SHOWN_AFTER_SETTINGS_COUNTER", 0) &&
                    (counter >= 6 || counter == 3)
                ) {
                    Log.d("bla", "showSettingsInter")
                    // The counter is recorded before the ad is shown, so the same counter value
                    // never triggers a second show, even if this one fails.
                    AlarmRepository.helper()
                        .setIntPref(
                            "LAST_SHOWN_AFTER_SETTINGS_COUNTER",
                            AlarmRepository.helper().sharedPreferences.getInt("SETTINGS_OPENED_COUNTER", 0)
                        )
                    // Chooses the AdMob interstitial when AdMob is enabled and the Yandex one
                    // otherwise, and returns either way without checking whether anything was
                    // shown.
                    if (AlarmRepository.helper().isAdMobEnabled()) {
                        settingsAdmobInter.showInterstitial()
                        return@run
                    }
                    flavor.yandexSettingsInterstitialAd.show(flavorActivity)
                    return@run
                }
            }
            // The flag is cleared only when the show call returns true, so a failed show is tried
            // again on the next resume.
            if (AlarmRepository.helper().sharedPreferences.getBoolean("SHOULD_SHOW_INTER_AFTER_SLEEP_TIMER", false)) {
                if (AlarmRepository.helper().isAdMobEnabled()) {
                    if (mainAdmobInter.showInterstitial()) {
                        AlarmRepository.helper().setBooleanPref("SHOULD_SHOW_INTER_AFTER_SLEEP_TIMER", false)
                    }
                } else if (flavor.yandexInterstitialAd.show(flavorActivity)) {
                    AlarmRepository.helper().setBooleanPref("SHOULD_SHOW_INTER_AFTER_SLEEP_TIMER", false)
                }
            }
        }
        // Reloads from the data source on every resume and redraws all rows.
        val adapter: AlarmAdapter = this.adapter
        adapter.reload()
        adapter.notifyDataSetChanged()
        // Removing before posting keeps at most one refresh pending, which then runs 100 ms later.
        this.handler.removeCallbacks(this.refreshRunnable)
        this.handler.postDelayed(this.refreshRunnable, 100L)
        updateCountdown()
        val permissions = this.permissionsManager
        permissions.start()
        // skipNextCheck lets exactly one resume pass without any overlay check.
        if (permissions.skipNextCheck) {
            permissions.skipNextCheck = false
        } else {
            val activity = permissions.activity
            // While Idle, the overlay permission is requested again only if it was requested
            // earlier and is still not granted, and the flag is then cleared so this happens once.
            if (activity.state is Idle) {
                if (permissions.overlayRequested) {
                    if (!Settings.canDrawOverlays(activity)) {
                        permissions.requestOverlayPermission()
                    }
                    permissions.overlayRequested = false
                }
            } else if (!permissions.waitingForSettings) {
                if (AppUtils.needsOverlayPermission(activity)) {
                    permissions.requestOverlayPermission()
                } else {
                    activity.handleState()
                }
            }
        }
        // Checks for new sleep music at most every 30 days
        val musicPrefs = AlarmRepository.helper()
        // A missing check time defaults to 0, so the first resume always queries Firestore.
        if (System.currentTimeMillis() - musicPrefs.sharedPreferences
                .getLong("LAST_SLEEP_MUSIC_CHECK_TIME", 0L) > 2592000000L
        ) {
            val sleepMusicTask = FirebaseFirestore.getInstance().collection("sleepMusic_v2").get()
            // The success callback is run on the main thread executor.
            sleepMusicTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD) { DispatchFunction(this, 2)(it) }
            sleepMusicTask.addOnFailureListener(FailureListener(2))
        } else {
            // Between checks, the "new" badge comes from the flag cached by the last check.
            this.binding.ivNew
                .setVisibility(
                    if (!AlarmRepository.helper().sharedPreferences
                            .getBoolean("LAST_SLEEP_MUSIC_HAS_NEW", false)
                    ) View.GONE else View.VISIBLE
                )
        }
        // Returning to this screen cancels the timer notification and stops TimerService.
        AlarmUtils.getNotificationManager(this).cancel(TimerService.NOTIFICATION_ID)
        stopService(Intent(this, TimerService::class.java))
    }

    /** Called on the main thread once the ads SDK is initialised: the banner is requested again. */
    fun onAdsReady() = loadBanner()

    /**
     * With no banner, the recycler's bottom padding and the button's bottom margin both become
     * bannerOffset. With a banner, the padding becomes 0 and the margin becomes bannerHeight +
     * bottomInset; for example, 150 and 48 give a margin of 198.
     */
    override fun onBannerHeightChanged(bottomInset: Int, bannerHeight: Int) {
        this.binding.recycler
            .setPadding(
                this.binding.recycler.getPaddingLeft(),
                this.binding.recycler.getPaddingTop(),
                this.binding.recycler.getPaddingRight(),
                if (bannerHeight == 0) this.bannerOffset else 0
            )
        val bottomMargin = if (bannerHeight == 0) this.bannerOffset else bannerHeight + bottomInset
        val layoutParams: ViewGroup.LayoutParams = this.binding.fab.getLayoutParams()
        (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = bottomMargin
        this.binding.fab.setLayoutParams(layoutParams)
    }

    /**
     * Consumes the pending state: CreateAlarm and AlarmTapped open DetailsActivity, AlarmWithIndex
     * enables an alarm, Idle does nothing, and any other type throws UnhandledStateException.
     */
    fun handleState() {
        val currentState: MainState = this.state
        val idle: MainState = Idle

        if (currentState is CreateAlarm) {
            // Calendar fields 11 and 12 are HOUR_OF_DAY and MINUTE, so the new alarm gets the
            // current hour and minute. Its other calendar fields keep the values that alarm.time
            // already had.
            val alarm: Alarm = AlarmRepository.app().addAlarm()
            val calendar: Calendar = Calendar.getInstance()
            calendar.set(12, calendar.get(12))
            val hour = calendar.get(11)
            val alarmCalendar: Calendar = alarm.time
            alarmCalendar.set(11, hour)
            alarmCalendar.set(12, calendar.get(12))
            alarm.setTime(this, AlarmUtils.getAlarmManager(this), alarmCalendar.timeInMillis)
            // The new alarm is saved disabled, and the EXTRA_IS_NEW flag tells DetailsActivity
            // that it was just created.
            alarm.setEnabled(this, AlarmUtils.getAlarmManager(this), false)
            val newAlarmIntent = Intent(this, DetailsActivity::class.java)
            newAlarmIntent.putExtra("EXTRA_ALARM_ID", alarm.id)
            newAlarmIntent.putExtra("EXTRA_IS_NEW", true)
            // Uses request code 101 so that onActivityResult reloads the list when the detail
            // screen returns RESULT_OK.
            startActivityForResult(newAlarmIntent, 101)
            this.state = idle
        } else if (currentState is AlarmTapped) {
            val editIntent = Intent(this, DetailsActivity::class.java)
            editIntent.putExtra("EXTRA_ALARM_ID", currentState.alarm.id)
            startActivityForResult(editIntent, 101)
            this.state = idle
        } else if (currentState is AlarmWithIndex) {
            // Enables the alarm, restarts the countdown so it can account for this alarm, redraws
            // its row and then asks the alarm list to recalculate that item's position.
            AlarmUtils.vibrate2(this, 150L)
            currentState.alarm.setEnabled(this, AlarmUtils.getAlarmManager(this), true)
            updateCountdown()
            val position = currentState.position
            this.adapter.notifyItemChanged(position)
            this.adapter.alarms.recalculatePositionOfItemAt(position)
            this.state = idle
        } else if (currentState !is Idle) {
            throw UnhandledStateException()
        }
    }

    fun updateCountdown() {
        this.binding.tvTimer.setVisibility(View.GONE)
        this.countDownTimer?.cancel()
        val app: AlarmApp = AlarmRepository.app()
        val timeInMillis = Calendar.getInstance().timeInMillis
        var nextAlarmTime: Calendar? = null
        var nextAlarm: Alarm? = null
        // A value of 0 means no candidate has been found yet. For example, with delays of 5 and 2
        // minutes, the 5-minute alarm is taken first and then replaced by the 2-minute one.
        var shortestDelay = 0L
        for (alarm in app.alarms) {
            val enabled: Boolean = alarm.enabled
            if (enabled) {
                var calendar: Calendar? = null
                if (enabled) {
                    calendar = alarm.getNextAlarmTime()
                }
                if (calendar != null) {
                    val delay = calendar.timeInMillis - timeInMillis
                    // Only times still in the future count, and on equal delays the first alarm in
                    // the list is kept.
                    if (delay > 0L && (shortestDelay == 0L || delay < shortestDelay)) {
                        nextAlarm = alarm
                        shortestDelay = delay
                    }
                }
            }
        }
        if (nextAlarm != null) {
            if (nextAlarm.enabled) {
                // The next time is fetched again for the chosen alarm, and the remaining time is
                // measured against a fresh clock reading.
                nextAlarmTime = nextAlarm.getNextAlarmTime()
            }
            if (nextAlarmTime != null) {
                this.binding.tvTimer.setVisibility(View.VISIBLE)
                val remaining = nextAlarmTime.timeInMillis - Calendar.getInstance().timeInMillis
                // The listener gets the remaining milliseconds and this activity, and the timer
                // returned by start() is stored so it can be cancelled later.
                this.countDownTimer = CountdownTimerListener(remaining, this).start()
            }
        }
    }

    companion object {
        const val NO_VALUE = 0
    }
}
