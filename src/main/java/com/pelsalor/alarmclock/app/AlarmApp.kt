/*
 * Keeps the app's alarms and timers in two in-memory lists, restored at process start from shared
 * preferences keys numbered by slot, and writes every change back through the companion's helper.
 * onCreate must run first, because it sets instance and helper, which everything else uses. An
 * alarm's data flows from preferences into Alarm objects, then into AlarmManager through schedule,
 * cancelAlarm and commitAlarm. A snooze registers a broadcast with AlarmManager and appends an
 * ActiveAlarm to the timer list. stopTimerService undoes the nearest timer and its snooze
 * broadcast, then stops TimerService and its notification.
 */
package com.pelsalor.alarmclock.app

import app.alarm.support.AlarmSupportHelper
import app.alarm.AlarmDeleteJob
import app.alarm.AlarmUtils
import alarm.ActiveAlarm
import alarm.Alarm
import model.AlarmSoundSerializer
import alarm.SoundSource
import app.util.AppUtils
import app.util.AlarmPrecision
import billing.BillingManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.format.DateFormat
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.NotificationCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import ads.ConsentManager
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.receivers.AlarmReceiver
import com.pelsalor.alarmclock.services.TimerService
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * At load each alarm's id equals its list position, and addAlarm continues that numbering, so the
 * ids also name the preference slots.
 */
class AlarmApp : Application(), DefaultLifecycleObserver {
    val alarms = ArrayList<Alarm>()
    val timers = ArrayList<ActiveAlarm>()

    /**
     * instance and helper are set before anything else because the loading code below calls helper
     * and getInstance().
     */
    override fun onCreate() {
        super<Application>.onCreate()
        instance = this
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        helper = AlarmSupportHelper(this)
        consentManager = ConsentManager()

        // Observe process lifecycle events
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        // Initialize billing
        ProcessLifecycleOwner.get().lifecycle.addObserver(billingManager())
        // A device creates androidx.startup's provider before this, which moves the process
        // lifecycle to CREATED. A host that creates providers only when first used leaves it
        // INITIALIZED, so billing starts here.
        if (ProcessLifecycleOwner.get().lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            billingManager().onCreate(ProcessLifecycleOwner.get())
        }

        // Written on every start, so this preference always holds the app's packaged raw sound,
        // whatever it held before.
        val defaultSound =
            "Norm:AlarmSoundData:android.resource://$packageName/raw/norm"

        helper.setStringPref("DEFAULT_ALARM_RINGTONE", defaultSound)
        // create valid theme id
        when (helper.getThemeId()) {
            R.style.CalmTheme, R.style.CarbonTheme, R.style.ClassicTheme, R.style.DawnTheme -> {
                // OK
            }
            else ->
                helper.setIntPref("theme_id", R.style.CarbonTheme)
        }

        val prefs = helper.sharedPreferences
        // Validate alarms count to avoid corrupted/malformed preferences
        val storedAlarmsCount = prefs.getInt("ALARM_LENGTH", 0)
        // A stored count of 100 becomes 64 and -3 becomes 0, and the corrected value is written
        // back so later starts read it directly.
        val alarmsCount = storedAlarmsCount.coerceIn(0, 64)
        if (alarmsCount != storedAlarmsCount) {
            Log.d("AlarmApp", "Clamped stored alarmsCount from $storedAlarmsCount to $alarmsCount")
            helper.setIntPref("ALARM_LENGTH", alarmsCount)
        }
        // Each slot i is read from keys ending in i; missing keys give an empty name, volume 1,
        // epoch time 0, a 10-minute snooze, disabled and vibrating.
        for (i in 0 until alarmsCount) {
            val alarm = Alarm().apply {
                id = i
                initializing = true
            }

            alarm.name = prefs.getString("ALARM_NAME_$i", "") ?: ""
            alarm.volume = prefs.getFloat("ALARM_VOLUME_$i", 1f)
            alarm.time = Calendar.getInstance().apply {
                timeInMillis = prefs.getLong("ALARM_TIME_$i", 0L)
            }
            alarm.specificTime = Calendar.getInstance().apply {
                timeInMillis = prefs.getLong("ALARM_SPECIFIC_TIME_$i", 0L)
            }
            alarm.snoozeMinutes = prefs.getLong("ALARM_SNOOZE_MINUTES_$i", 10L)
            alarm.enabled = prefs.getBoolean("ALARM_ENABLED_$i", false)
            // This flag is what stopTimerService checks to delete the alarm once its snooze is
            // stopped.
            alarm.pending = prefs.getBoolean("ALARM_REMOVE_AFTER_RING_$i", false)

            // Seven booleans, indices 0 to 6, one per day of the week.
            for (j in 0..6) {
                alarm.days[j] = prefs.getBoolean("alarm_${i}_forDay_$j", false)
            }

            alarm.vibrate = prefs.getBoolean("ALARM_VIBRATE_$i", true)
            // A stored value that does not parse leaves the alarm with no sound.
            val alarmSound = AlarmSoundSerializer.parse(helper.getAlarmSound(i))
            if (alarmSound == null) {
                alarm.sound = null
            } else if (alarmSound.type == SoundSource.Storage) {
                // Check if the saved URI is accessible
                val uri = alarmSound.toUri()
                // Sounds from storage are probed by opening a stream that is closed at once; a
                // null stream or any exception counts as unreachable.
                val isAccessible = try {
                    val inputStream = getInstance().contentResolver.openInputStream(uri)
                    if (inputStream != null) {
                        inputStream.close()
                        true
                    } else {
                        false
                    }
                } catch (e: Exception) {
                    false
                }
                
                if (isAccessible) {
                    alarm.sound = alarmSound
                } else {
                    // The failure is logged to Crashlytics and the stored sound is blanked, so the
                    // alarm keeps no sound reference.
                    FirebaseCrashlytics.getInstance().log("Saved custom sound is not accessible, resetting to default: ${alarmSound.toUri()}")
                    alarm.sound = null
                    // Update the saved sound to null
                    helper.setAlarmSound(i, "")
                }
            } else {
                alarm.sound = alarmSound
            }
            // The flag is raised while the fields above are filled from preferences and lowered
            // once the alarm is complete.
            alarm.initializing = false

            alarms.add(alarm)
        }
        // Defaults are created only when the first-launch flag is still set and no alarm was
        // loaded; if alarms exist, the flag stays set.
        if (prefs.getBoolean("is_first_launch", true) && alarms.isEmpty()) {
            val am = AlarmUtils.getAlarmManager(this)
            // create two default alarms
            var alarm = addAlarm()
            val defaultTime = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 7)
                set(Calendar.MINUTE, 30)
                set(Calendar.SECOND, 0)
            }
            // Only hour, minute and second of the new alarm's Calendar, which addAlarm set to now,
            // are replaced, so the date stays today; setTime then receives the resulting millis.
            alarm.time.apply {
                set(Calendar.HOUR_OF_DAY, defaultTime.get(Calendar.HOUR_OF_DAY))
                set(Calendar.MINUTE, defaultTime.get(Calendar.MINUTE))
                set(Calendar.SECOND, defaultTime.get(Calendar.SECOND))
                alarm.setTime(this@AlarmApp, am, this.timeInMillis)
            }
            // Both default alarms are left disabled, so the first launch schedules nothing.
            alarm.setEnabled(this@AlarmApp, am, false)
            alarm = addAlarm()
            val secondDefaultTime = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, 9)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
            }
            alarm.time.apply {
                set(Calendar.HOUR_OF_DAY, secondDefaultTime.get(Calendar.HOUR_OF_DAY))
                set(Calendar.MINUTE, secondDefaultTime.get(Calendar.MINUTE))
                set(Calendar.SECOND, secondDefaultTime.get(Calendar.SECOND))
                alarm.setTime(this@AlarmApp, am, this.timeInMillis)
            }
            alarm.setEnabled(this@AlarmApp, am, false)
            helper.setBooleanPref("is_first_launch", false)
        }

        // Copies the system 24-hour setting into the app's own preference once; later system
        // changes are not copied.
        if (prefs.getBoolean("is_first_launch_v24201", true)) {
            helper.setBooleanPref("is24hour", DateFormat.is24HourFormat(this))
            helper.setBooleanPref("is_first_launch_v24201", false)
        }

        // One-time rescheduling of all enabled alarms
        if (prefs.getBoolean("is_first_launch_v26108", true)) {
            // Runs once per install: every enabled alarm is cancelled and scheduled again,
            // replacing whatever AlarmManager held for it, and the flag is then cleared.
            alarms.forEach { alarm ->
                if (alarm.enabled) {
                    val am = AlarmUtils.getAlarmManager(this)
                    // Cancel and reschedule
                    alarm.cancelAlarm(this, am)
                    alarm.schedule(this, am)
                }
            }
            helper.setBooleanPref("is_first_launch_v26108", false)
        }
        // Validate timers count to avoid corrupted/malformed preferences
        val storedTimersCount = prefs.getInt("TIMER_LENGTH", 0)
        // Same clamp as for alarms: out-of-range counts are limited to 0..64 and saved back.
        val timersCount = storedTimersCount.coerceIn(0, 64)
        if (timersCount != storedTimersCount) {
            Log.d("AlarmApp", "Clamped stored timersCount from $storedTimersCount to $timersCount")
            helper.setIntPref("TIMER_LENGTH", timersCount)
        }
        // Each timer is rebuilt from its slot number alone; timers already past their end are
        // dropped right after.
        for (i in 0 until timersCount) {
            val timer = ActiveAlarm(i)
            timers.add(timer)
        }
        removeExpiredTimers()
    }

    /**
     * The process lifecycle callbacks have empty bodies, so observing the process lifecycle in
     * onCreate has no effect here.
     */
    override fun onCreate(owner: LifecycleOwner) {
    }

    override fun onStart(owner: LifecycleOwner) {
    }

    override fun onPause(owner: LifecycleOwner) {
    }

    override fun onResume(owner: LifecycleOwner) {
    }

    override fun onStop(owner: LifecycleOwner) {
    }

    override fun onDestroy(owner: LifecycleOwner) {
    }

    /**
     * Linear search by id, not by position; null when no alarm has that id.
     */
    fun findAlarm(id: Int): Alarm? {
        return alarms.firstOrNull { it.id == id }
    }

    fun billingManager(): BillingManager = BillingManager.getInstance(this)

    /**
     * The new id is the current list size: with three alarms it gets id 3, and ALARM_LENGTH
     * becomes 4. Its time is the current moment and its name the default label.
     */
    fun addAlarm(): Alarm {
        val alarmsCount = alarms.size
        val time = Calendar.getInstance()

        val alarm = Alarm(alarmsCount, time).apply {
            setName(getString(R.string.default_label))
        }

        alarms.add(alarm)
        helper.setIntPref("ALARM_LENGTH", alarms.size)
        return alarm
    }


    /**
     * Runs on the main thread, where the alarm list is read and changed. AlarmDeleteJob cancels
     * the system alarm before the alarm leaves the list, and the later alarms' stored slots move
     * down.
     */
    suspend fun deleteAlarm(context: Context, alarm: Alarm) = withContext(Dispatchers.Main) {
        AlarmDeleteJob(alarm, context, this@AlarmApp).invoke()
    }

    /** Saves an edited alarm: what its setters don't store, and its schedule. */
    fun commitAlarm(context: Context, alarm: Alarm) {
        helper.setLongPref("ALARM_TIME_${alarm.id}", alarm.time.timeInMillis)
        for (j in 0..6) {
            helper.setAlarmForDay(alarm.id, j, alarm.days[j])
        }
        helper.setLongPref("ALARM_SPECIFIC_TIME_${alarm.id}", alarm.specificTime.timeInMillis)
        helper.setBooleanPref("ALARM_REMOVE_AFTER_RING_${alarm.id}", alarm.pending)
        // Cancelling first means a disabled alarm ends with nothing scheduled and an enabled one
        // is registered only once, at its new time.
        val am = AlarmUtils.getAlarmManager(context)
        alarm.cancelAlarm(context, am)
        if (alarm.enabled) {
            alarm.schedule(context, am)
        }
    }

    /** A one-time alarm that was stopped stays off. */
    fun disableOneTimeAlarm(context: Context, alarm: Alarm) {
        // An alarm with no day selected is one-time, so only such alarms are switched off;
        // repeating alarms keep running.
        if (!alarm.days.any { it }) {
            alarm.setEnabled(context, AlarmUtils.getAlarmManager(context), false)
        }
    }

    /** The alarm that AlarmActivity shows while it is in front, or null. */
    var shownAlarm: Alarm? = null

    /**
     * Returns shownAlarm unchanged, so it is null whenever no alarm screen has set it.
     */
    fun activeAlarm(): Alarm? = shownAlarm

    /**
     * Expired timers are purged first; of the rest, the one ending soonest wins, e.g. a timer with
     * 30 s left beats one with 5 min left.
     */
    fun findNextTimer(): ActiveAlarm? {
        removeExpiredTimers()
        val activeTimers = timers.filter { it.remainingMillis() > 0 }
        return activeTimers.minByOrNull { it.remainingMillis() }
    }

    fun removeExpiredTimers() {
        // The expired timers are collected into a separate list first, because removeTimer changes
        // timers and a list must not change while it is being iterated.
        val expiredTimers = timers.filter { it.remainingMillis() <= 0 }
        expiredTimers.forEach { removeTimer(it) }
    }

    fun removeTimer(timer: ActiveAlarm) {
        // The timer is cancelled before the lookup, so it is cancelled even when it is no longer
        // in the list.
        timer.cancel()
        val t = timers.firstOrNull { it.index == timer.index }
        if (t != null) {
            // After removal, each later timer moves down one slot: removing slot 1 of three writes
            // the former slot 2 into the slot 1 keys and sets TIMER_LENGTH to 2. The last old
            // slot's keys stay in preferences, beyond the stored length.
            val timerIndex = timers.indexOf(timer)
            if (timerIndex != -1) {
                timers.removeAt(timerIndex)
                val count = timers.size
                for (i in timerIndex until count) {
                    val muzHodinovka = timers[i]
                    helper.setLongPref("timer_duration_ms_$i", muzHodinovka.durationMs)
                    helper.setLongPref("TIMER_END_TIME_$i", muzHodinovka.endTime)
                    helper.setIntPref("TIMER_ALARM_ID_$i", muzHodinovka.alarmId)
                    // Each moved timer is cancelled under its old index and, once renumbered,
                    // scheduled again only if it still ends in the future.
                    muzHodinovka.cancel()
                    muzHodinovka.index = i
                    if (muzHodinovka.endTime > System.currentTimeMillis()) {
                        muzHodinovka.schedule()
                    }
                }
                helper.setIntPref("TIMER_LENGTH", timers.size)
            }
        }
    }

    fun scheduleSnooze(ctx: Context, alarm: Alarm) {
        Log.d("AlarmApp", "Setting snooze alarm for alarm ${alarm.id} with ${alarm.snoozeMinutes} minutes")
        
        // A snooze length of 0 falls back to 10 minutes; a snooze of 5 rings five minutes from
        // now.
        val minutes = alarm.snoozeMinutes.takeIf { it != 0L } ?: 10L
        val alarmTime = Calendar.getInstance().apply {
            timeInMillis = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(minutes)
        }

        val am = AlarmUtils.getAlarmManager(ctx)
        // With exact-alarm permission the snooze is an alarm clock whose show intent opens
        // MainActivity; without it, an inexact alarm that may still fire in Doze. Both fire
        // alarmPendingIntent for this alarm.
        when (if (AppUtils.canScheduleAlarms(ctx)) AlarmPrecision.EXACT else AlarmPrecision.INEXACT) {
            AlarmPrecision.EXACT -> AlarmManagerCompat.setAlarmClock(
                am,
                alarmTime.timeInMillis,
                PendingIntent.getActivity(
                    ctx,
                    2001,
                    Intent(ctx, MainActivity::class.java),
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                ),
                alarmPendingIntent(ctx, alarm.id)
            )
            AlarmPrecision.INEXACT -> am.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                alarmTime.timeInMillis,
                alarmPendingIntent(ctx, alarm.id)
            )
        }

        // The snooze is also recorded as a timer at the end of the list, tied to the alarm's id,
        // with end time 0 and the snooze length as duration; its slot keys and TIMER_LENGTH are
        // saved.
        val timer = ActiveAlarm(timers.size).apply {
            alarmId = alarm.id
            endTime = 0L
            helper.setIntPref("TIMER_ALARM_ID_$index", alarmId)
        }
        timers.add(timer)
        helper.setIntPref("TIMER_LENGTH", timers.size)
        timer.durationMs = TimeUnit.MINUTES.toMillis(minutes)
        helper.setLongPref(
            "timer_duration_ms_${timer.index}",
            timer.durationMs
        )
        timer.schedule()

        // Start TimerService for the snooze timer
        val serviceIntent = Intent(ctx, TimerService::class.java)
        // From Android O the service is started as a foreground service; any exception falls
        // through to the notification below.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ctx.startForegroundService(serviceIntent)
            } else {
                ctx.startService(serviceIntent)
            }
            Log.d("AlarmApp", "TimerService started for snooze alarm")
        } catch (e: Exception) {
            // Fallback: show notification manually if service fails
            val notificationManager = AlarmUtils.getNotificationManager(ctx)
            // A channel must exist before posting on Android O and later; creating one that
            // already exists with the same id does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "snoozers",
                    "Snooze Timer",
                    NotificationManager.IMPORTANCE_LOW
                ).apply {
                    description = "Timer notification for snooze"
                    setShowBadge(false)
                }
                notificationManager.createNotificationChannel(channel)
            }

            val notification = NotificationCompat.Builder(ctx, "snoozers")
                .setSmallIcon(R.drawable.ic_timer_notification)
                .setContentTitle(ctx.getString(R.string.title_set_timer))
                .setContentText("Timer running...")
                .setContentIntent(
                    PendingIntent.getActivity(
                        ctx,
                        103,
                        Intent(ctx, MainActivity::class.java),
                        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)
                .setAutoCancel(false)
                .build()

            // Uses the service's notification id, so the cancel in stopTimerService removes this
            // notification as well.
            notificationManager.notify(TimerService.NOTIFICATION_ID, notification)
            Log.d("AlarmApp", "TimerService failed to start, using fallback notification")
        }
    }

    /**
     * Removes only the nearest unexpired timer and cancels its snooze broadcast; if the alarm is
     * marked pending, the alarm itself is deleted too. The service and notification are stopped
     * whether or not a timer was found.
     */
    suspend fun stopTimerService(ctx: Context) {
        val timer = findNextTimer()
        if (timer != null) {
            removeTimer(timer)
            val am = AlarmUtils.getAlarmManager(this)
            am.cancel(alarmPendingIntent(ctx, timer.alarmId))
            val alarm = findAlarm(timer.alarmId)
            if (alarm != null) {
                if (alarm.pending) {
                    // Called directly on the caller's dispatcher, unlike deleteAlarm, which
                    // switches to the main thread first.
                    AlarmDeleteJob(alarm, ctx, this).invoke()
                }
            }
        }
        ctx.stopService(Intent(ctx, TimerService::class.java))

        val nm = AlarmUtils.getNotificationManager(ctx)
        nm.cancel(TimerService.NOTIFICATION_ID)
    }

    companion object {
        /**
         * Keeps snooze request codes apart from the codes of the alarms' own schedules.
         */
        private const val SNOOZE_REQUEST_BASE = 100_000

        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var helper: AlarmSupportHelper
        private lateinit var instance: AlarmApp

        /**
         * The snooze of an alarm. Its request code is SNOOZE_REQUEST_BASE + id, apart from every
         * alarm's own schedule (Alarm.getPendingIntent uses the id). Because intent and code match
         * for the same id, this method rebuilds a PendingIntent that AlarmManager.cancel can match.
         */
        fun alarmPendingIntent(context: Context, id: Int): PendingIntent {
            val intent = Intent("set_alarm").apply {
                setClass(context, AlarmReceiver::class.java)
                putExtra("EXTRA_ALARM_ID", id)
            }
            // For id 3 the request code is 100003. FLAG_UPDATE_CURRENT keeps one PendingIntent per
            // id and refreshes its extras.
            return PendingIntent.getBroadcast(
                context,
                SNOOZE_REQUEST_BASE + id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        /**
         * Valid only after onCreate has set instance; earlier calls throw
         * UninitializedPropertyAccessException.
         */
        fun getInstance(): AlarmApp {
            return instance
        }

        /**
         * Also assigned in onCreate, with the same rule as helper.
         */
        lateinit var consentManager: ConsentManager
    }
}
