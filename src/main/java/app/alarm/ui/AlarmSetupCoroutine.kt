package app.alarm.ui

import alarm.Alarm
import com.pelsalor.alarmclock.activity.AlarmActivity
import app.alarm.AlarmDeleteJob
import repository.AlarmRepository

suspend fun setupAlarm(
    activity: AlarmActivity,
    alarm: Alarm,
) {
    // Alarms that are not pending are left untouched; a pending one is deleted once dismissed.
    if (alarm.pending) AlarmDeleteJob(alarm, activity, AlarmRepository.app()).invoke()
}
