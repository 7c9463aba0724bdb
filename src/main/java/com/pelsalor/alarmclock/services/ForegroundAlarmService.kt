package com.pelsalor.alarmclock.services

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Rings an alarm that fired (AlarmReceiver starts it with EXTRA_ALARM_ID). */
class ForegroundAlarmService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
