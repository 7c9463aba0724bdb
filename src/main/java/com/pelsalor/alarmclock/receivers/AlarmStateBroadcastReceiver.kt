/*
 * Forwards broadcasts whose action is set_alarm, stop_alarm or snooze_alarm to a single callback
 * and ignores every other action.
 */
package com.pelsalor.alarmclock.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AlarmStateBroadcastReceiver(val callback: Callback) : BroadcastReceiver() {

    interface Callback {
        fun onAlarmStateChanged()
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            if (intent.getAction() != null) {
                // All three actions call the same callback method, which receives neither the
                // action nor the extras.
                when (intent.getAction()) {
                    "set_alarm", "stop_alarm", "snooze_alarm" -> callback.onAlarmStateChanged()
                }
            }
        } catch (ex: Exception) {
            // An exception thrown by the callback is printed here instead of propagating out of
            // onReceive.
            ex.printStackTrace()
        }
    }
}
