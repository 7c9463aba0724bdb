package app.alarm.adapters

import app.alarm.AlarmDeleteJob
import repository.AlarmRepository

/**
 * The position must index the alarm in the sorted list before deletion. The list is reloaded
 * afterwards, and the sorted list reports the removed row to the adapter.
 */
suspend fun deleteAlarmJob(adapter: AlarmAdapter, position: Int) {
    AlarmDeleteJob(adapter.alarms.get(position), adapter.context, AlarmRepository.app()).invoke()
    adapter.reload()
}
