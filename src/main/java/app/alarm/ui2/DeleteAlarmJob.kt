package app.alarm.ui2

import repository.AlarmRepository

/**
 * The position must index the alarm in the sorted list before deletion. The list is reloaded
 * afterwards.
 */
suspend fun deleteAlarmJob(adapter: AlarmAdapter, position: Int) {
    AlarmRepository.app().deleteAlarm(AlarmRepository.app(), adapter.alarms.get(position))
    adapter.reload()
    adapter.notifyItemRemoved(position)
}
