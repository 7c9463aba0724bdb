/*
 * Shows a full-screen alarm over the lock screen for the alarm id passed in the intent, plays that
 * alarm's sound and keeps a clock on screen until the activity finishes. onCreate looks the alarm
 * up in AlarmApp, registers a local receiver that finishes on stop or snooze broadcasts, wakes the
 * screen and posts the sound, ramp and clock runnables on one main-thread handler. All sound goes
 * through one lazily built MediaPlayer guarded by AlarmSoundHelper.lock; stopSound releases it and
 * clears the field, so the next getOrCreatePlayer builds a new one. onStop pauses the sound,
 * onResume resumes it and onDestroy stops it, while onNewIntent switches the same instance to
 * another alarm.
 */
package com.pelsalor.alarmclock.activity

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.pelsalor.alarmclock.receivers.IntentHandlerReceiver
import com.pelsalor.alarmclock.app.AlarmApp
import com.pelsalor.alarmclock.services.TimerService
import databinding.ActivityAlarmBinding
import app.alarm.AlarmUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import alarm.Alarm
import alarm.AlarmSound
import app.alarm.ui.AlarmSoundHelper
import app.util.AppUtils
import app.alarm.ui.AlarmActivityClickListener
import app.alarm.ui.AlarmActivityRunnable
import java.util.Calendar

/**
 * Registered as the error listener of every player it creates, so a playback error releases that
 * player through onError.
 */
class AlarmActivity : AppCompatActivity(), MediaPlayer.OnErrorListener {
    private lateinit var binding: ActivityAlarmBinding
    @JvmField
    var alarm: Alarm? = null
    @JvmField
    var alarmId = -1
    private var alarmSound: AlarmSound? = null
    /**
     * Read from EXTRA_SHOULD_PLAY_ALARM_SOUND, and true when that extra is absent. It gates the
     * sound calls in onResume, onStop and onDestroy.
     */
    private var shouldPlaySound = true
    /**
     * Read and written only under AlarmSoundHelper.lock; null means no player exists.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * elapsedRealtime of the last startSound that had a sound; repeatRunnable compares against it.
     */
    private var lastPlayTime = 0L
    private lateinit var screenWakeLock: PowerManager.WakeLock
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    /** When the ringing sound started; the volume ramp counts from it. */
    @JvmField
    var rampStartTime = 0L
    /**
     * Posted once in onCreate when the sound plays, and removed only in stopAnnoyingness.
     */
    val volumeRampRunnable = AlarmActivityRunnable(this, 2)
    /** Keeps the clock on the current minute. */
    val clockRunnable = Runnable {
        // A fresh Calendar on each tick, so the displayed time follows the current moment.
        binding.alertDigitalClock.setCalendar(Calendar.getInstance())
        binding.alertDigitalClock.updateTime()
        AlarmActivityRunnable(this, 1).run()
    }
    /**
     * Built on first use. Each run calls startSound, which schedules repeatRunnable again 150 ms
     * later when a sound is set, so the two runnables keep each other going until their callbacks
     * are removed.
     */
    private val ringRunnable by lazy {
        Runnable { startSound() }
    }
    private val repeatRunnable by lazy {
        Runnable {
            val elapsed = android.os.SystemClock.elapsedRealtime()
            val sinceLast = elapsed - lastPlayTime
            // Restarts only when more than 250 ms have passed since the last start. For example, a
            // last start at 1000 and a run at 1150 give 150, so this run skips the restart and
            // only the ringRunnable below follows.
            if (sinceLast > 250) {
                startSound()
            }
            handler.postDelayed(ringRunnable, 150)
        }
    }
    /**
     * Only stop_alarm and snooze_alarm finish the activity; set_alarm passes the filter but is
     * ignored here.
     */
    private val alarmReceiver = IntentHandlerReceiver { _: Context, intent: Intent ->
        when (intent.action) {
            "stop_alarm", "snooze_alarm" -> finish()
        }
    }

    /**
     * Creates the player lazily under AlarmSoundHelper.lock, so creation cannot interleave with pause,
     * start or release. After stopSound clears mediaPlayer, the next call builds a new player with
     * the error listener attached again.
     */
    fun getOrCreatePlayer(): MediaPlayer {
        return synchronized(AlarmSoundHelper.lock) {
            mediaPlayer ?: MediaPlayer().apply {
                setOnErrorListener(this@AlarmActivity)
                mediaPlayer = this
            }
        }
    }

    /**
     * Returns the same player as getOrCreatePlayer, creating one if none exists.
     */
    fun getMediaPlayer(): MediaPlayer = getOrCreatePlayer()

    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.d("bla","onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Clears the timer's notification and service before the alarm shows.
        AlarmUtils.getNotificationManager(this).cancel(TimerService.NOTIFICATION_ID)
        stopService(Intent(this, TimerService::class.java))
        // Called before super.onCreate, so the theme is set before any view is inflated.
        AppUtils.applySavedTheme(this)
        super.onCreate(savedInstanceState)

        // API 27 and up use the activity methods; older versions rely on the equivalent window
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }

        alarmId = intent.getIntExtra("EXTRA_ALARM_ID", -1)
        shouldPlaySound = intent.getBooleanExtra("EXTRA_SHOULD_PLAY_ALARM_SOUND", true)

        if (alarmId == -1) {
            finish()
            return
        } else {
            Log.d("bla", "onCreate $alarmId")
        }
        // The field is assigned even when the lookup returns null. The local alarm is non-null
        // after this line, and an unknown id finishes the activity before the receiver or views
        // are set up.
        val alarm = AlarmApp.getInstance().findAlarm(alarmId).also { this.alarm = it } ?: run {
            finish()
            return
        }
        // A registration failure is only printed, and the activity then runs without the stop and
        // snooze receiver.
        try {
            val intentFilter = IntentFilter()
            intentFilter.addAction("stop_alarm")
            intentFilter.addAction("set_alarm")
            intentFilter.addAction("snooze_alarm")
            LocalBroadcastManager.getInstance(this).registerReceiver(alarmReceiver, intentFilter)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The local binding shadows the field, which is also set here for later methods.
        val binding = ActivityAlarmBinding.inflate(layoutInflater).also { binding = it }
        setContentView(binding.root)

        val windowInit = {
            window.apply {
                statusBarColor = Color.BLACK
                @Suppress("DEPRECATION")
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                val backgroundView: View = window.decorView.findViewById(android.R.id.content)
                backgroundView.setPadding(0, 0, 0, 0)
                setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

                setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )
            }
        }
        // When there is no content view yet, the window setup waits on a post to the decor view,
        // because it looks up that view and pads it.
        if (findViewById<View>(android.R.id.content) == null) {
            window.decorView.post { windowInit() }
        } else {
            windowInit()
        }

        Glide.with(this).load(AlarmApp.helper.getTheme().bgImage()).centerCrop().into(binding.bgBinding.image)

        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        // Times out after 60 * 1000 = 60000 ms; onPause releases it sooner if it is still held.
        screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "MyApp::MyWakelockTag")
        screenWakeLock.acquire(60 * 1000L)
        // API 26 and up ask the keyguard to dismiss; older versions set FLAG_DISMISS_KEYGUARD.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val km = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
            km.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }

        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        binding.alertDigitalClock.setTimeCentered(true)

        binding.tvAlarmName.text = alarm.name
        binding.tvDate.text = Date().let {
            // Capitalizes only the first character, so a locale with lowercase weekday names shows
            // "lundi, 3 mars" as "Lundi, 3 mars".
            SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(it).replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
            }
        }

        if (shouldPlaySound) {
            // A null alarm.sound leaves alarmSound null, and startSound then does nothing.
            alarm.sound?.let {
                alarmSound = it
            }
            startSound()
            // The ramp start is taken after startSound has set up playback.
            rampStartTime = SystemClock.elapsedRealtime()
            handler.post(volumeRampRunnable)
        }
        handler.post(clockRunnable)
        // The click listener receives this activity and a separate int for each button.
        binding.alertButtonSnooze.setOnClickListener(AlarmActivityClickListener(this, 0))
        binding.alertButtonDismiss.setOnClickListener(AlarmActivityClickListener(this, 1))
    }
    override fun onDestroy() {
        Log.d("bla","onDestroy")

        // The player is touched here only when sound was wanted.
        if (shouldPlaySound) {
            stopAnnoyingness()
        }

        handler.removeCallbacks(clockRunnable)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(alarmReceiver)
        super.onDestroy()
    }

    override fun onDetachedFromWindow() {
        Log.d("bla","onDetachedFromWindow")
        super.onDetachedFromWindow()
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not also call a completion
     * listener. The released player is replaced on the next start.
     */
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        stopSound()
        return true
    }

    /**
     * Reuses this instance for another alarm. Pending sound runnables are cancelled and the player
     * is released before the new extras are read.
     */
    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        Log.d("bla","onNewIntent")
        this.intent = newIntent
        val alarmId = newIntent.getIntExtra("EXTRA_ALARM_ID", -1)
        val playSound = newIntent.getBooleanExtra("EXTRA_SHOULD_PLAY_ALARM_SOUND", true)
        handler.removeCallbacks(ringRunnable)
        handler.removeCallbacks(repeatRunnable)
        stopSound()
        this.alarmId = alarmId
        shouldPlaySound = playSound
        // An unknown id leaves alarm and alarmSound null, so no sound is restarted below.
        alarm = AlarmApp.getInstance().findAlarm(this.alarmId)
        alarm?.let {
            binding.tvAlarmName.text = it.name
            binding.tvDate.text = Date().let {
                SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(it).replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                }
            }
            alarmSound = it.sound
        } ?: run { alarmSound = null }
        // This path posts the ring and repeat runnables directly and leaves volumeRampRunnable and
        // rampStartTime as they were.
        if (shouldPlaySound && alarmSound != null) {
            startAnnoyingness()
        }
    }

    override fun onPause() {
        Log.d("bla","onPause")
        // The 60-second timeout may already have released the lock, hence the check.
        if (screenWakeLock.isHeld) {
            screenWakeLock.release()
        }
        // Cleared here and set again in onResume, so shownAlarm names this alarm only while it is
        // in the foreground.
        AlarmApp.getInstance().shownAlarm = null
        super.onPause()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        Log.d("bla","onPostCreate")
        super.onPostCreate(savedInstanceState)
    }

    override fun onPostResume() {
        Log.d("bla","onPostResume")
        super.onPostResume()
    }

    override fun onRestart() {
        Log.d("bla","onRestart")
        super.onRestart()
    }

    override fun onResume() {
        Log.d("bla","onResume")

        // Same window setup as onCreate without the layout flags, applied again on each resume.
        val windowInit = {
            window.apply {
                statusBarColor = Color.BLACK
                @Suppress("DEPRECATION")
                decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                val backgroundView: View = window.decorView.findViewById(android.R.id.content)
                backgroundView.setPadding(0, 0, 0, 0)
            }
        }
        if (findViewById<View>(android.R.id.content) == null) {
            window.decorView.post { windowInit() }
        } else {
            windowInit()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true)
            setShowWhenLocked(true)
        } else {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }

        AlarmApp.getInstance().shownAlarm = alarm
        if (shouldPlaySound) {
            resumeAnnoyingness()
        }
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d("bla","onSaveInstanceState")
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        Log.d("bla","onStop")
        // Pausing on stop pairs with resumeAnnoyingness in onResume.
        if (shouldPlaySound) {
            pauseAnnoyingness()
        }
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Log.d("bla","onWindowFocusChanged " + hasFocus)
        // Applies the fullscreen look again whenever focus returns, for example after a system
        // dialog closes.
        if (hasFocus) {
            val windowInit = {
                window.apply {
                    statusBarColor = Color.BLACK
                    @Suppress("DEPRECATION")
                    decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    val backgroundView: View = window.decorView.findViewById(android.R.id.content)
                    backgroundView.setPadding(0, 0, 0, 0)
                }
            }
            if (findViewById<View>(android.R.id.content) == null) {
                window.decorView.post { windowInit() }
            } else {
                windowInit()
            }
        }
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Starts at once and also posts ringRunnable, so a second startSound follows on a later turn
     * of the handler.
     */
    private fun startAnnoyingness() {
        startSound()
        handler.post(ringRunnable)
        handler.post(repeatRunnable)
    }

    private fun pauseAnnoyingness() {
        Log.d("bla","pauseAnnoyingness")
        // Cancelling the loop first keeps it from restarting the sound while the activity is
        // stopped.
        handler.removeCallbacks(ringRunnable)
        handler.removeCallbacks(repeatRunnable)
        // A player that can't pause (never loaded, still preparing or failed) is released
        // instead; resumeAnnoyingness then starts the sound again on a new one.
        try {
            synchronized(AlarmSoundHelper.lock) {
                // Creates a player when none exists. The nested synchronized on the same lock
                // works because JVM monitors are reentrant.
                getOrCreatePlayer().pause()
            }
        } catch (e: IllegalStateException) {
            Log.e("bla","pauseAnnoyingness", e)
            stopSound()
        }
    }

    private fun resumeAnnoyingness() {
        Log.d("bla","resumeAnnoyingness")
        // Removing before posting keeps a single copy of each runnable queued.
        handler.removeCallbacks(ringRunnable)
        handler.removeCallbacks(repeatRunnable)
        handler.post(ringRunnable)
        handler.post(repeatRunnable)
        try {
            synchronized(AlarmSoundHelper.lock) {
                getOrCreatePlayer().start()
            }
        } catch (e: IllegalStateException) {
            Log.e("bla","resumeAnnoyingness", e)
            Log.d("AlarmActivity", "resumeAnnoyingness failed, trying to restart sound")
            // startSound loads the alarm sound into a player from scratch instead of resuming the
            // old state.
            startSound()
        }
    }

    /**
     * Chooses the player setup by an error code: -1 means no error, 2 an IllegalStateException and
     * 3 any other exception. With code 3 the fallback sound plays on the current player. With code
     * 2 the player is released and the alarm URI is retried on a new one, with the fallback sound
     * if the retry fails. For example, toUri throwing IllegalStateException gives code 2, so
     * stopSound runs before the retry. When alarmSound is null, nothing plays and nothing is
     * rescheduled.
     */
    private fun startSound() {
        alarmSound?.let {alarmSound ->
            var needToSetPlaybackSound = -1

            val alarmSoundUri = try {
                alarmSound.toUri()
            } catch (ex: IllegalStateException) {
                needToSetPlaybackSound = 2
                null
            } catch (ex: Exception) {
                needToSetPlaybackSound = 3
                null
            }
            if (needToSetPlaybackSound == -1 && alarmSoundUri != null) {
                val soundExists = try {
                    // use closes the stream, and a null stream or any exception counts as a
                    // missing file.
                    contentResolver.openInputStream(alarmSoundUri).use { it != null }
                } catch(ex: Exception) {
                    false
                }
                if (!soundExists) {
                    // the sound file can't be opened, so fall back to the default sound
                    try {
                        AlarmSoundHelper.playFallbackSound(getOrCreatePlayer(), this@AlarmActivity)
                    } catch (ex: IllegalStateException) {
                        needToSetPlaybackSound = 2
                    } catch (ex: Exception) {
                        needToSetPlaybackSound = 3
                    }
                } else {
                    try {
                        AlarmSoundHelper.playSound(getOrCreatePlayer(), this@AlarmActivity, alarmSound.toUri())
                    } catch (ex: IllegalStateException) {
                        needToSetPlaybackSound = 2
                    } catch (ex: Exception) {
                        needToSetPlaybackSound = 3
                    }
                }
            }
            if (needToSetPlaybackSound == 3) {
                AlarmSoundHelper.playFallbackSound(getOrCreatePlayer(), this@AlarmActivity)
            } else if (needToSetPlaybackSound >= 2) {
                stopSound()
                try {
                    AlarmSoundHelper.playSound(getOrCreatePlayer(), this@AlarmActivity, alarmSound.toUri())
                } catch (ex: Exception) {
                    AlarmSoundHelper.playFallbackSound(getOrCreatePlayer(), this@AlarmActivity)
                }
            }
            // Recorded after every path, fallbacks included; repeatRunnable is then queued 150 ms
            // out.
            lastPlayTime = SystemClock.elapsedRealtime()
            handler.postDelayed(repeatRunnable, 150)
        }
    }

    /**
     * Releases and clears the player under the lock, so a concurrent getOrCreatePlayer sees either
     * the old player or null.
     */
    private fun stopSound() {
        synchronized(AlarmSoundHelper.lock) {
            mediaPlayer?.let {
                AlarmSoundHelper.stopAndRelease(it)
            }
            mediaPlayer = null
        }
    }

    /**
     * Removes all three sound runnables; onDestroy removes clockRunnable separately.
     */
    private fun stopAnnoyingness() {
        Log.d("bla","stopAnnoyingness")
        handler.removeCallbacks(ringRunnable)
        handler.removeCallbacks(repeatRunnable)
        handler.removeCallbacks(volumeRampRunnable)
        // The player is released whenever one was created, with or without a sound.
        stopSound()
    }

    /**
     * Because super is not called, the back button does not close the alarm screen.
     */
    override fun onBackPressed() {
        // dont do anything when back button is pressed
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
