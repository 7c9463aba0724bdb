/*
 * Reschedules every enabled alarm held by the repository when a broadcast arrives; the action is
 * never checked, so any broadcast sent to this receiver does the same.
 */
package com.pelsalor.alarmclock.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.alarm.AlarmUtils
import repository.AlarmRepository

class RestoreOnBootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val alarmManager = AlarmUtils.getAlarmManager(context)

        for (alarm in AlarmRepository.app().alarms) {
            if (alarm.enabled) {
                alarm.schedule(context, alarmManager)
            }
        }
    }
}
