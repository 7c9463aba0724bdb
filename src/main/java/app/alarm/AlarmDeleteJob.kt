/*
 * Deletes one alarm and compacts the index-keyed preference storage behind it. After the alarm's
 * own delete call, the alarm is taken out of the app's shared in-memory list. Each later alarm is
 * rewritten under its new index, cancelled, and re-scheduled with the new id if enabled. The keys
 * of the old last index are then removed and the stored count lowered, so list order, ids and
 * preference indices stay aligned.
 */
package app.alarm

import android.content.Context

import com.pelsalor.alarmclock.app.AlarmApp

import alarm.Alarm

class AlarmDeleteJob(
    val alarm: Alarm,
    val context: Context,
    val app: AlarmApp
) {
    fun invoke() {
        alarm.delete(context)

        // Presence is checked by id, while the lookup below uses list equality and also returns
        // when that finds nothing; in both cases no preferences are touched.
        if(!app.alarms.any { it.id == alarm.id })
            return

        val alarms = app.alarms
        val pos = alarms.indexOf(alarm).takeIf { it != -1 } ?: return

        alarms.removeAt(pos)

        // Every following alarm moves down one slot, so its stored settings are rewritten under the new index
        for(i in pos until alarms.size) {
            val alarm = alarms[i]

            AlarmApp.helper.setStringPref("ALARM_NAME_" + i, alarm.name)
            AlarmApp.helper.setLongPref("ALARM_TIME_" + i, alarm.time.timeInMillis)
            AlarmApp.helper.setLongPref("ALARM_SPECIFIC_TIME_" + i, alarm.specificTime.timeInMillis)
            AlarmApp.helper.setBooleanPref("ALARM_ENABLED_" + i, alarm.enabled)
            AlarmApp.helper.setBooleanPref("ALARM_REMOVE_AFTER_RING_" + i, alarm.pending)

            for(j in 0..6)
                AlarmApp.helper.setAlarmForDay(i, j, alarm.days[j])

            AlarmApp.helper.setBooleanPref("ALARM_VIBRATE_" + i, alarm.vibrate)
            AlarmApp.helper.setAlarmSound(i, alarm.sound?.toString() ?: "")
            AlarmApp.helper.setLongPref("ALARM_SNOOZE_MINUTES_" + i, alarm.snoozeMinutes)
            AlarmApp.helper.sharedPreferences.edit().putFloat("ALARM_VOLUME_" + i, alarm.volume).apply()

            // Cancelling happens before the id is reassigned, so it runs while the alarm still
            // carries its old index.
            alarm.cancelAlarm(context, AlarmUtils.getAlarmManager(context))

            alarm.id = i

            if(alarm.enabled)
                alarm.schedule(context, AlarmUtils.getAlarmManager(context))
        }

        // The old last slot is now beyond the list.
        val last = alarms.size
        AlarmApp.helper.sharedPreferences.edit().apply {
            for (key in listOf("ALARM_NAME_", "ALARM_TIME_", "ALARM_SPECIFIC_TIME_", "ALARM_ENABLED_",
                    "ALARM_REMOVE_AFTER_RING_", "ALARM_VIBRATE_", "ALARM_SOUND_", "ALARM_SNOOZE_MINUTES_", "ALARM_VOLUME_"))
                remove(key + last)
            for (j in 0..6)
                remove("alarm_${last}_forDay_$j")
        }.apply()

        AlarmApp.helper.setIntPref("ALARM_LENGTH", alarms.size)
    }
}
