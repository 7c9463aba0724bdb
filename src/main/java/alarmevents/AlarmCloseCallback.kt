package alarmevents

/** Told when the ringing alarm was stopped or snoozed elsewhere. */
interface AlarmCloseCallback {
    fun onAlarmClosed()
}
