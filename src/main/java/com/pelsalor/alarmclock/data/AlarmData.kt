/*
 * Represents one alarm: its fields are saved under its id in the shared prefs object, and its next
 * firing time is scheduled with AlarmManager. One constructor starts from a given time, and the
 * other loads everything saved under an id. The sound, vibrate, name and snooze setters write to
 * prefs at once, while setEnabled and setTime also reschedule. Scheduling turns the stored hour
 * and minute plus the enabled weekdays into next, then registers a broadcast PendingIntent to
 * AlarmReceiver keyed by id. cancel and onRemoved rebuild that same intent, so id must not change
 * between set and cancel.
 */
package com.pelsalor.alarmclock.data

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.format.DateUtils
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.app.app
import com.pelsalor.alarmclock.app.prefs
import com.pelsalor.alarmclock.receivers.AlarmReceiver
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.DAY_OF_WEEK
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MINUTE
import java.util.Calendar.SECOND
import java.util.Date

/** [Calendar] day-of-week values, in the order the days are stored. */
@JvmField
val DAY_MAP = intArrayOf(1, 2, 3, 4, 5, 6, 7)

class AlarmData {

    // Serves both as the suffix of every saved key and as the PendingIntent request code; only
    // onIdChanged reassigns it.
    var id = 0
        private set
        get
    lateinit var time: Calendar
        private set
    var sound: SoundData? = null
        set(sound) {
            field = sound
            // A null sound is saved as an empty string, and SoundData.fromString reads it back
            // when the alarm is loaded.
            prefs.setAlarmSound(id, sound?.toString() ?: "")
        }
    var isEnabled = true
        private set
    // Index i corresponds to DAY_MAP[i], so index 0 holds Calendar day value 1 (Sunday) and index
    // 6 holds value 7.
    val days = BooleanArray(7)
    var isVibrate = true
        set(vibrate) {
            field = vibrate
            prefs.setAlarmVibrate(id, vibrate)
        }
    var name = ""
        set(name) {
            field = name
            prefs.setAlarmName(id, name)
        }
    // Has no write-through setter; it is saved only by the id constructor and by onIdChanged.
    var volume = 1f
    var snoozeMinutes: Long = 10
        set(minutes) {
            field = minutes
            prefs.setAlarmSnoozeMinutes(id, minutes)
        }

    /**
     * Create a new alarm with the provided [id] and [time]. Default values will be applied for
     * other stuff.
     */
    constructor(id: Int, time: Calendar) {
        this.id = id
        this.time = time
        // Assigning through the sound setter writes the loaded value straight back to prefs; the
        // other fields keep their defaults and are not saved here.
        sound = SoundData.fromString(prefs.getAlarmSound(id))
    }

    /**
     * Retrieve the alarm saved under [id].
     */
    constructor(id: Int) {
        this.id = id
        // The setters for name, snoozeMinutes, isVibrate and sound each write the loaded value
        // back under the same id.
        name = prefs.getAlarmName(id)
        volume = prefs.getAlarmVolume(id)
        prefs.setAlarmVolume(this.id, volume)
        time = Calendar.getInstance()
        time.timeInMillis = prefs.getAlarmTime(id)
        snoozeMinutes = prefs.getAlarmSnoozeMinutes(id)
        isEnabled = prefs.getAlarmEnabled(id)
        for (i in 0..6) {
            days[i] = prefs.getAlarmDayEnabled(id, i)
        }
        isVibrate = prefs.getAlarmVibrate(id)
        sound = SoundData.fromString(prefs.getAlarmSound(id))
    }

    /**Clear all saved data and unregister this alarm. */
    fun onRemoved(context: Context) {
        val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        cancel(context, manager)
        // Copies the current id so every removed key uses the id this alarm had when removal
        // began.
        val id = id

        prefs.prefs.edit().apply {
            remove("ALARM_NAME_" + id)
            remove("ALARM_TIME_" + id)
            remove("ALARM_ENABLED_" + id)
            remove("ALARM_VIBRATE_" + id)
            remove("ALARM_SOUND_" + id)
            remove("ALARM_SNOOZE_MINUTES_" + id)
            remove("ALARM_VOLUME_" + id)
            for (i in 0..6) {
                remove("alarm_" + id + "_forDay_" + i)
            }
        }.apply()
    }

    /**
     * Change alarm ID to [newId], moving the saved data along with it.
     */
    fun onIdChanged(newId: Int, context: Context) {
        // New keys are written before onRemoved runs, because onRemoved deletes and cancels by the
        // old id; id changes only after that.
        prefs.apply {
            setAlarmName(newId, name)
            setAlarmTime(newId, time.timeInMillis)
            setAlarmEnabled(newId, isEnabled)
            for (i in 0..6) {
                setAlarmDayEnabled(newId, i, days[i])
            }
            setAlarmVibrate(newId, isVibrate)
            setAlarmSound(newId, sound?.toString() ?: "")
            setAlarmSnoozeMinutes(newId, snoozeMinutes)
            setAlarmVolume(newId, volume)
        }
        onRemoved(context)
        id = newId
        if (isEnabled) {
            val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            set(context, manager)
        }
    }

    /**
     * Disable or enable this alarm.
     */
    fun setEnabled(context: Context, manager: AlarmManager, enabled: Boolean) {
        this.isEnabled = enabled
        prefs.setAlarmEnabled(id, enabled)
        if (enabled) {
            set(context, manager)
        } else {
            cancel(context, manager)
        }
    }

    /**
     * Change alarm time.
     */
    fun setTime(context: Context, manager: AlarmManager, timeInMillis: Long) {
        time.timeInMillis = timeInMillis
        prefs.setAlarmTime(id, timeInMillis)
        if (isEnabled) {
            set(context, manager)
        }
    }

    fun set(context: Context, manager: AlarmManager) {
        // A disabled alarm has no next time, so nothing is registered.
        val nextTime = next ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, setAlarmClock gets a show intent that opens MainActivity;
            // older versions use setExact or set and then broadcast ALARM_CHANGED.
            manager.setAlarmClock(AlarmManager.AlarmClockInfo(
                    nextTime.timeInMillis,
                    PendingIntent.getActivity(context, 0,
                            Intent(context, MainActivity::class.java), 0)), getIntent(context))
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                manager.setExact(AlarmManager.RTC_WAKEUP, nextTime.timeInMillis, getIntent(context))
            } else {
                manager.set(AlarmManager.RTC_WAKEUP, nextTime.timeInMillis, getIntent(context))
            }
            context.sendBroadcast(Intent("android.intent.action.ALARM_CHANGED").apply {
                putExtra("alarmSet", true)
            })
        }
    }

    fun getIntent(context: Context): PendingIntent {
        // Using id as the request code keeps each alarm's PendingIntent distinct, and
        // FLAG_UPDATE_CURRENT refreshes the extra on an existing one.
        return PendingIntent.getBroadcast(context, id,
                Intent(context, AlarmReceiver::class.java).apply {
                    putExtra("EXTRA_ALARM_ID", id)
                }, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    val isRepeat: Boolean
        get() = days.any { it }

    fun setDayEnabled(day: Int, enabled: Boolean) {
        // The day argument is a Calendar day-of-week value; any value outside 1..7 gives -1, and
        // the array access then throws.
        val dayIndex = DAY_MAP.indexOf(day)
        days[dayIndex] = enabled
        prefs.setAlarmDayEnabled(id, dayIndex, enabled)
    }

    fun cancel(context: Context, manager: AlarmManager) {
        manager.cancel(getIntent(context))
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            context.sendBroadcast(Intent("android.intent.action.ALARM_CHANGED").apply {
                putExtra("alarmSet", false)
            })
        }
    }

    val next: Calendar?
        get() {
            if (!isEnabled) {
                return null
            }
            // Compare against ten seconds from now, so an alarm due within that window
            // moves on to its next occurrence.
            val nowPlusTenSeconds = Calendar.getInstance().apply {
                timeInMillis = Date().time + DateUtils.SECOND_IN_MILLIS * 10
            }
            // Starts from today's date with the stored hour and minute and seconds set to zero, so
            // only the time of day from time is used.
            val next = Calendar.getInstance().apply {
                set(HOUR_OF_DAY, time.get(HOUR_OF_DAY))
                set(MINUTE, time.get(MINUTE))
                set(SECOND, 0)
            }
            // For example, at 07:29:55 with a 07:30 alarm, now plus ten seconds is 07:30:05, which
            // is after 07:30:00, so the alarm moves to tomorrow.
            if (nowPlusTenSeconds.after(next)) {
                // Already had time today, add a day
                next.add(DAY_OF_MONTH, 1)
            }
            if (!isRepeat) {
                return next
            }
            // Look within week for day of week
            for (i in 0..6) {
                // Because isRepeat guarantees some day is set, the loop adds at most six days;
                // from a Wednesday with only Friday enabled it adds two.
                val dayIndex = DAY_MAP.indexOf(next.get(DAY_OF_WEEK))
                if (days[dayIndex]) {
                    break
                }
                next.add(DAY_OF_MONTH, 1)
            }
            return next
        }

    fun getDaysString(): String {
        // Counts down while appending so the separator goes after every day except the last.
        var dayCount = days.count { it }
        return StringBuilder().apply {
            if (dayCount == 0) {
                return ""
            }
            val dfs = DateFormatSymbols()
            val weekDaysName: Array<String> =
                    if (dayCount > 1) dfs.shortWeekdays else dfs.weekdays
            for (i in 0..6) {
                if (days[i]) {
                    // DAY_MAP[i] turns the storage index into the Calendar constant that
                    // DateFormatSymbols arrays are indexed by.
                    append(weekDaysName[DAY_MAP[i]])
                    if (--dayCount != 0) append(app.getText(R.string.day_concat))
                }
            }
        }.toString()
    }
}
