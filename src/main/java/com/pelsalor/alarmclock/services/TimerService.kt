/*
 * Runs as a foreground service with a low-priority, ongoing notification showing the remaining
 * time of the timer the app reports as next, and posts a tick runnable on the main looper. Each
 * start command rebuilds the notification and removes any pending tick before posting, so repeated
 * starts do not queue it twice. playNextTimer starts the service only when such a timer exists,
 * and stopForegroundCompat removes the notification and stops the service, whose onDestroy cancels
 * the tick.
 */
package com.pelsalor.alarmclock.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.alarm.AlarmUtils
import app.alarm.ui.TaskRunnable
import app.util.AppUtils
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.app.AlarmApp

/** Shows the countdown of the snooze timer that ends first; TaskRunnable kind 6 is its tick. */
class TimerService : Service() {
    val handler = Handler(Looper.getMainLooper())
    private val tick = TaskRunnable(this, 6)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val timer = (application as AlarmApp).findNextTimer()
        // With no timer the text shows a zero duration; startForeground still runs, as a service
        // started with startForegroundService requires.
        startForeground(NOTIFICATION_ID, buildNotification(timer?.remainingMillis() ?: 0L))
        handler.removeCallbacks(tick)
        handler.post(tick)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(tick)
        super.onDestroy()
    }

    fun buildNotification(remainingMillis: Long): Notification? {
        val manager = AlarmUtils.getNotificationManager(this)
        // IMPORTANCE_LOW here and PRIORITY_LOW below keep the countdown silent on both
        // channel-based and older Android.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, getString(R.string.title_set_timer), NotificationManager.IMPORTANCE_LOW)
            )
        }
        return NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_timer_notification)
            .setContentTitle(getString(R.string.title_set_timer))
            .setContentText(AppUtils.formatDuration(remainingMillis))
            .setContentIntent(
                PendingIntent.getActivity(
                    this, 103, Intent(this, MainActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
            )
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val CHANNEL = "snoozers"
        /** The timer's countdown notification. */
        const val NOTIFICATION_ID = 427

        /** Shows the countdown of the next running timer, if there is one. */
        @JvmStatic
        fun playNextTimer(context: Context, alarmId: Int) {
            // Without a next timer the service is not started at all.
            if ((context.applicationContext as AlarmApp).findNextTimer() != null) {
                ContextCompat.startForegroundService(context, Intent(context, TimerService::class.java))
            }
        }

        @JvmStatic
        fun stopForegroundCompat(service: TimerService) {
            // STOP_FOREGROUND_REMOVE takes the notification down along with the foreground state;
            // stopSelf then ends the service.
            service.stopForeground(STOP_FOREGROUND_REMOVE)
            service.stopSelf()
        }
    }
}
