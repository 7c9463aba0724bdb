/*
 * Models one alarm: its repeat days or one-off date, clock time, sound, snooze, vibration and
 * volume, each stored in the repository helper under a key suffixed with the alarm id.
 * getNextAlarmTime turns these settings into the next firing instant. schedule registers a
 * broadcast to AlarmReceiver for that instant, keyed by id through getPendingIntent, after
 * cancelling other alarms due in the same minute. Setters update a field and persist it, skipping
 * persistence while initializing is true. delete undoes the broadcast, the app-storage sound file
 * and every stored key.
 */
package alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.app.AlarmManagerCompat
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.receivers.AlarmReceiver
import com.google.firebase.crashlytics.FirebaseCrashlytics
import model.AlarmSoundSerializer
import repository.AlarmRepository
import app.util.AlarmPrecision
import app.util.AppUtils
import app.alarm.support.AlarmSupportHelper
import app.alarm.AlarmUtils
import java.io.File
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import java.util.Locale

class Alarm(id: Int, time: Calendar) {
    /**
     * Repeat flags; index i maps to the Calendar day-of-week value
     * AlarmSoundSerializer.dayOrder[i]. All false means a one-shot alarm.
     */
    var days = BooleanArray(7)
    var enabled = true
    @JvmField
    var initializing = false
    /**
     * Stays 0 until init copies the constructor id. It is the PendingIntent request code and the
     * suffix of every preference key.
     */
    var id = 0
    private var modified = false
    /** Deleted once its snooze ends ("remove after ring"). */
    @JvmField
    var pending = false
    @JvmField
    var name = ""
    @JvmField
    var snoozeMinutes: Long = 10
    @JvmField
    var sound: AlarmSound? = null
    /**
     * Epoch 0 means no one-off date is set; see hasSpecificTime.
     */
    var specificTime: Calendar
    /**
     * Only HOUR_OF_DAY and MINUTE are read when computing the next repeating occurrence.
     */
    var time: Calendar
    @JvmField
    var vibrate = true
    @JvmField
    var volume = 1.0f

    constructor() : this(0, Calendar.getInstance())

    init {
        specificTime = Calendar.getInstance().apply {
            timeInMillis = 0L
        }
        initializing = true
        val helper = AlarmRepository.helper()
        // Reads the constructor parameter, because the id property is still 0 at this point.
        sound = AlarmSoundSerializer.parse(helper.getAlarmSound(id))
        initializing = false
        this.id = id
        this.time = time
    }

    /** Cancels the pending broadcasts of other enabled alarms due at the same hour and minute. */
    fun cancelConflictingAlarms(context: Context, manager: AlarmManager, targetTime: Calendar) {
        val alarms = AlarmRepository.app().alarms

        // Only an alarm due at the same minute of the same day is a conflict; one due at the same
        // clock time on another day keeps its schedule.
        val targetMinute = targetTime.timeInMillis / 60_000L

        for (alarm in alarms) {
            if (alarm.id == this.id) continue
            if (!alarm.enabled) continue

            // Null only for a one-off date that has already passed, so such alarms are never
            // treated as conflicts.
            val alarmTime = alarm.getNextAlarmTime()
            if (alarmTime == null) continue

            if (alarmTime.timeInMillis / 60_000L == targetMinute) {
                // Matches the action, receiver class and request code built by getPendingIntent,
                // so cancel removes that alarm's registered broadcast. Extras do not take part in
                // PendingIntent matching.
                val intent = Intent("set_alarm").apply {
                    putExtra("EXTRA_ALARM_ID", alarm.id)
                    setClass(context, AlarmReceiver::class.java)
                }
                val pendingIntent = PendingIntent.getBroadcast(
                    context,
                    alarm.id,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                manager.cancel(pendingIntent)
            }
        }
    }

    fun cancelAlarm(context: Context, manager: AlarmManager) {
        manager.cancel(getPendingIntent(context))
    }

    fun delete(context: Context) {
        cancelAlarm(context, AlarmUtils.getAlarmManager(context))
        sound?.let { alarmSound ->
            if (alarmSound.type == SoundSource.AppStorage) {
                val fileName = alarmSound.url.substringAfter("appstorage://")
                val soundFile = File(context.filesDir, "sounds/$fileName")
                if (soundFile.exists()) {
                    try {
                        soundFile.delete()
                        FirebaseCrashlytics.getInstance().log("Deleted app storage sound file: $fileName")
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().log("Failed to delete app storage sound file: $fileName, error: ${e.message}")
                    }
                }
            }
        }
        val helper = AlarmRepository.helper()
        // Assumes the helper's delegate is a SharedPreferences; any other type throws
        // ClassCastException here.
        val sharedPreferences = helper.delegate as SharedPreferences

        val editor = sharedPreferences.edit()
        editor.remove("ALARM_NAME_$id")
            .remove("ALARM_TIME_$id")
            .remove("ALARM_SPECIFIC_TIME_$id")
            .remove("ALARM_ENABLED_$id")
            .remove("ALARM_VIBRATE_$id")
            .remove("ALARM_SOUND_$id")
            .remove("ALARM_SNOOZE_MINUTES_$id")
            .remove("ALARM_VOLUME_$id")

        for (i in 0..6) {
            editor.remove("alarm_${id}_forDay_$i")
        }

        // apply() commits asynchronously, so the removed keys may still be on disk for a short
        // time after delete returns.
        editor.apply()
    }

    /** Returns the day flags with index 0 moved to the end. */
    fun getDaysSundayFirst(): BooleanArray {
        // For example, flags [a,b,c,d,e,f,g] become [b,c,d,e,f,g,a]; getWeekDayLabels lists days
        // in this same order.
        val array = BooleanArray(7)
        for (i in 1..6) {
            array[i - 1] = days[i]
        }
        array[6] = days[0]
        return array
    }

    fun getNextAlarmTime(): Calendar? {
        val now = Calendar.getInstance().apply {
            // The 10-second margin treats an occurrence less than 10 s away as already past, so it
            // is not scheduled.
            timeInMillis = Date().time + 10000
        }
        if (hasSpecificTime()) {
            // Returns the specificTime object itself, so a caller that changes the result also
            // changes this alarm.
            return if (now.after(specificTime)) null else specificTime
        } else {
            val cal = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, this@Alarm.time.get(Calendar.HOUR_OF_DAY))
                set(Calendar.MINUTE, this@Alarm.time.get(Calendar.MINUTE))
                set(Calendar.SECOND, 0)
            }
            // For example, with time 07:30 and now 07:29:55, now+10s is 07:30:05, which is later,
            // so the search starts tomorrow.
            if (now.after(cal)) {
                cal.add(Calendar.DAY_OF_MONTH, 1)
            }
            // This loop variable shadows the enabled property. The loop only checks whether any
            // repeat day is set, and the first true flag enters the search.
            for (enabled in days) {
                if (enabled) {
                    for (i in 0..6) {
                        val dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
                        // Maps cal's weekday back to a days index. If only Monday is set and the
                        // search starts on Saturday, it advances Sat, Sun, then returns Monday.
                        if (days[AlarmSoundSerializer.dayOrder.indexOf(dayOfWeek)]) {
                            return cal
                        }
                        cal.add(Calendar.DAY_OF_MONTH, 1)
                    }
                    // Reached only if no matching weekday is found in seven steps; cal is then
                    // seven days past its starting day.
                    return cal
                }
            }
            // No repeat days are set, so the result is the next occurrence of the clock time.
            return cal
        }
    }

    fun getPendingIntent(context: Context): PendingIntent {
        val intent = Intent("set_alarm").apply {
            putExtra("EXTRA_ALARM_ID", id)
            setClass(context, AlarmReceiver::class.java)
        }
        // Using id as the request code keeps each alarm's PendingIntent distinct.
        // FLAG_UPDATE_CURRENT reuses and updates an existing one.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    fun getWeekDayLabels(): List<AlarmWeekDay> {
        if (hasSpecificTime()) {
            // The year is shown only when the one-off date is not in the current calendar year.
            return if (specificTime.get(Calendar.YEAR) != Calendar.getInstance().get(Calendar.YEAR)) {
                listOf(AlarmWeekDay(
                    name = AlarmUtils.sdfDateWithYear.format(specificTime.time).trim(),
                    isWeekend = specificTime.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
                                specificTime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                ))
            } else {
                listOf(AlarmWeekDay(
                    name = AlarmUtils.sdfDateWithoutYear.format(specificTime.time).trim(),
                    isWeekend = specificTime.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
                                specificTime.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                ))
            }
        } else {
            val checkedDays = days.count { it }
            val result = mutableListOf<AlarmWeekDay>()
            if (checkedDays > 0) {
                val locale = AlarmUtils.getAppLocale()
                val dfs = DateFormatSymbols(locale)
                // DateFormatSymbols weekday arrays are indexed by Calendar DAY_OF_WEEK constants
                // (1–7). Short names are used when more than one day is listed.
                val dayNames = if (checkedDays > 1) dfs.shortWeekdays else dfs.weekdays
                // days[0] is added after indexes 1–6, matching the order of getDaysSundayFirst.
                for (i in 1..6) {
                    if (days[i]) {
                        val dayIndex = AlarmSoundSerializer.dayOrder[i]
                        // Within this loop only Saturday is marked as weekend; the days[0] entry
                        // below is always marked as weekend.
                        val isWeekend = dayIndex == Calendar.SATURDAY
                        var name = dayNames[dayIndex]
                        if (name.isNotEmpty()) {
                            val firstChar = name[0]
                            val firstCharStr = if (firstChar.isLowerCase()) {
                                // Capitalisation uses the default locale, while the day names come
                                // from the app locale.
                                firstChar.titlecase(Locale.getDefault())
                            } else {
                                firstChar.toString()
                            }
                            name = firstCharStr + name.substring(1)
                        }
                        result.add(AlarmWeekDay(name, isWeekend))
                    }
                }
                if (days[0]) {
                    var name = dayNames[AlarmSoundSerializer.dayOrder[0]]
                    if (name.isNotEmpty()) {
                        val firstChar = name[0]
                        val firstCharStr = if (firstChar.isLowerCase()) {
                            firstChar.titlecase(Locale.getDefault())
                        } else {
                            firstChar.toString()
                        }
                        name = firstCharStr + name.substring(1)
                    }
                    result.add(AlarmWeekDay(name, true))
                }
            }
            return result
        }
    }

    fun hasSpecificTime(): Boolean {
        // Negative values also count as having no one-off date.
        return specificTime.timeInMillis > 0
    }

    fun schedule(context: Context, manager: AlarmManager) {
        // A disabled alarm, or a passed one-off date, returns without cancelling any broadcast
        // already registered.
        val nextTime = if (enabled) getNextAlarmTime() else null
        if (nextTime == null) {
            return
        }

        // Exact alarm-clock scheduling is used when AppUtils.canScheduleAlarms allows it;
        // otherwise an inexact alarm is set.
        when (if (AppUtils.canScheduleAlarms(context)) AlarmPrecision.EXACT else AlarmPrecision.INEXACT) {
            AlarmPrecision.EXACT -> {
                cancelConflictingAlarms(context, manager, nextTime)

                // Activity opened when the user taps the system's alarm-clock indicator; every
                // alarm shares request code 1001.
                val showIntent = PendingIntent.getActivity(
                    context,
                    1001,
                    Intent(context, MainActivity::class.java),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                // AlarmManager replaces any earlier alarm with an equal PendingIntent, so
                // rescheduling moves this alarm instead of adding a second one.
                AlarmManagerCompat.setAlarmClock(manager, nextTime.timeInMillis, showIntent, getPendingIntent(context))
            }

            AlarmPrecision.INEXACT -> {
                cancelConflictingAlarms(context, manager, nextTime)
                // RTC_WAKEUP with setAndAllowWhileIdle can fire during Doze, but the system may
                // delay it.
                manager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTime.timeInMillis, getPendingIntent(context))
            }
        }
    }

    fun setEnabled(context: Context, manager: AlarmManager, enabled: Boolean) {
        this.enabled = enabled
        val helper = AlarmRepository.helper()
        // Persists and reschedules even when the value is unchanged.
        helper.setBooleanPref("ALARM_ENABLED_$id", enabled)

        if (enabled) {
            schedule(context, manager)
        } else {
            cancelAlarm(context, manager)
        }
    }

    fun setName(newName: String) {
        // Same pattern as the other setters: while initializing is true, only assign; otherwise
        // skip unchanged values and persist changed ones under the id-suffixed key.
        if (initializing) {
            name = newName
            return
        }

        if (name == newName) return

        name = newName

        val helper = AlarmRepository.helper()
        helper.setStringPref("ALARM_NAME_$id", newName)
    }

    fun setSnoozeMinutes(snoozeMinutes: Long) {
        if (initializing) {
            this.snoozeMinutes = snoozeMinutes
            return
        }

        if (this.snoozeMinutes == snoozeMinutes) return

        this.snoozeMinutes = snoozeMinutes

        val helper = AlarmRepository.helper()
        helper.setLongPref("ALARM_SNOOZE_MINUTES_$id", snoozeMinutes)
    }

    fun setSound(sound: AlarmSound?) {
        if (initializing) {
            this.sound = sound
            return
        }

        // AlarmSound has no equals override, so this compares references; a new instance with the
        // same content is still persisted.
        if (this.sound == sound) return

        this.sound = sound

        val helper = AlarmRepository.helper()
        // A null sound is stored as an empty string.
        helper.setAlarmSound(id, sound?.toString() ?: "")
    }

    fun setSpecificTime(time: Long) {
        // A one-off date replaces repeating, so every day flag is cleared and persisted as false.
        for (i in days.indices) {
            days[i] = false

            val helper = AlarmRepository.helper()
            helper.setAlarmForDay(id, i, false)
        }

        // Does not reschedule; the caller must call schedule or setEnabled for the change to take
        // effect.
        specificTime.timeInMillis = time

        val helper = AlarmRepository.helper()
        helper.setLongPref("ALARM_SPECIFIC_TIME_$id", time)
    }

    fun setTime(context: ContextWrapper?, manager: AlarmManager?, time: Long) {
        this.time.timeInMillis = time

        val helper = AlarmRepository.helper()
        helper.setLongPref("ALARM_TIME_$id", time)

        if (enabled) {
            // Both context and manager must be non-null whenever the alarm is enabled, or the !!
            // operators throw a NullPointerException.
            schedule(context!!, manager!!)
        }
    }

    fun setVibrate(vibrate: Boolean) {
        if (initializing) {
            this.vibrate = vibrate
            return
        }

        if (this.vibrate == vibrate) return

        this.vibrate = vibrate

        val helper = AlarmRepository.helper()
        helper.setBooleanPref("ALARM_VIBRATE_$id", vibrate)
    }

    fun setVolume(volume: Float) {
        if (initializing) {
            this.volume = volume
            return
        }

        if (this.volume == volume) return

        this.volume = volume

        val helper = AlarmRepository.helper()
        val key = "ALARM_VOLUME_$id"
        val sharedPreferences = helper.delegate as SharedPreferences
        // NaN marks a missing key, so the first write always happens; later writes happen only
        // when the stored value differs.
        val currentValue = sharedPreferences.getFloat(key, Float.NaN)
        if (currentValue.isNaN() || currentValue != volume) {
            sharedPreferences.edit().putFloat(key, volume).apply()
        }
    }
}
