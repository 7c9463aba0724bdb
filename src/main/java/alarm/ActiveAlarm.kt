/*
 * Reads one timer slot's duration, end time and alarm id from shared preferences once, at
 * construction, and arms or cancels a wakeup broadcast to TimerReceiver that carries the slot
 * index.
 */
package alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import app.alarm.AlarmUtils
import com.pelsalor.alarmclock.app.AlarmApp
import com.pelsalor.alarmclock.receivers.TimerReceiver

/**
 * A running timer (a snooze) kept in stored slot [index] under "timer_duration_ms_", "TIMER_END_TIME_"
 * and "TIMER_ALARM_ID_". TimerReceiver removes it when it ends.
 */
class ActiveAlarm(var index: Int) {
    var durationMs: Long
    var endTime: Long
    var alarmId: Int

    init {
        val prefs = AlarmApp.helper.sharedPreferences
        durationMs = prefs.getLong("timer_duration_ms_$index", 0L)
        endTime = prefs.getLong("TIMER_END_TIME_$index", 0L)
        // Missing keys read as 0, so an empty slot has no duration and an end time that counts as
        // not started.
        alarmId = prefs.getInt("TIMER_ALARM_ID_$index", 0)
    }

    fun remainingMillis(): Long = endTime - System.currentTimeMillis()

    /** Starts an unstarted timer for durationMs and has TimerReceiver told when it ends. */
    fun schedule() {
        // An end time that is not in the future is restarted: with durationMs 60000 it becomes now
        // plus 60000, while a future end time is kept.
        if (endTime <= System.currentTimeMillis()) {
            endTime = System.currentTimeMillis() + durationMs
        }
        AlarmApp.helper.setLongPref("TIMER_END_TIME_$index", endTime)
        val app = AlarmApp.getInstance()
        AlarmUtils.getAlarmManager(app).setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, endTime, pendingIntent())
    }

    fun cancel() {
        AlarmUtils.getAlarmManager(AlarmApp.getInstance()).cancel(pendingIntent())
    }

    private fun pendingIntent(): PendingIntent {
        val app = AlarmApp.getInstance()
        val intent = Intent(app, TimerReceiver::class.java).putExtra("EXTRA_TIMER_ID", index)
        // Request code 5000 plus index keeps each slot's broadcast apart, and cancel rebuilds the
        // same one so that it matches.
        return PendingIntent.getBroadcast(
            app,
            REQUEST_BASE + index,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private companion object {
        const val REQUEST_BASE = 5000
    }
}
