package app.alarm.ui

import alarm.Alarm
import com.pelsalor.alarmclock.activity.AlarmActivity
import com.pelsalor.alarmclock.app.AlarmApp

suspend fun setupAlarm(
    activity: AlarmActivity,
    alarm: Alarm,
) {
    AlarmApp.alarmRepository
    // Alarms that are not pending are left untouched.
    if (alarm.pending) AlarmApp.alarmRepository.handleAlarm(activity, alarm)
}
