/*
 * Removes the timer whose list position arrives in the broadcast's EXTRA_TIMER_ID extra, and does
 * nothing when the app holds no timers.
 */
package com.pelsalor.alarmclock.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.pelsalor.alarmclock.app.AlarmApp

class TimerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val app = AlarmApp.getInstance()
        if (app.timers.isEmpty()) {
            return
        }

        // A missing extra reads as 0, so the first timer is removed; a position at or past the
        // list size is ignored.
        if (intent.getIntExtra("EXTRA_TIMER_ID", 0) < app.timers.size) {
            app.removeTimer(app.timers[intent.getIntExtra("EXTRA_TIMER_ID", 0)])
        }
    }
}
