package app.alarm.ui

import com.pelsalor.alarmclock.activity.MainActivity
import repository.AlarmRepository

internal suspend fun refreshAlarms(activity: MainActivity) {
    // Alarms load before the adapter reloads, so the refresh shows the new list.
    AlarmRepository.app().stopTimerService(activity)
    with(activity.adapter) {
        reload()
        notifyDataSetChanged()
    }
    // With the snooze over, the bar hides.
    activity.refreshRunnable.run()
}
