/*
 * Looks up the alarm by the id in the start intent and stops at once if none is found; otherwise
 * it goes foreground with a high-importance alarm notification, then starts playback. The alarm,
 * id, start time, player, vibrate flag and vibrator sit in public fields, and the two
 * AlarmTickRunnable instances, given this service and different integers, are posted on the
 * main-looper handler after playback starts. A new start command cancels pending ticks and
 * replaces the alarm fields while keeping the same MediaPlayer. onDestroy cancels the ticks,
 * vibration, player and notification.
 */
package com.pelsalor.alarmclock.services

import alarm.Alarm
import alarm.service.AlarmTickRunnable
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.os.Vibrator
import androidx.core.app.NotificationCompat
import app.alarm.AlarmUtils
import app.alarm.ui.AlarmSoundHelper
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.app.AlarmApp
import com.pelsalor.alarmclock.receivers.AlarmReceiver

/**
 * Rings an alarm that fired (AlarmReceiver starts it with EXTRA_ALARM_ID): a foreground
 * notification with stop and snooze actions, the alarm's sound at a rising volume, vibration when
 * the alarm has it, and AlarmActivity kept open. AlarmTickRunnable is its per-second work.
 */
class ForegroundAlarmService : Service() {
    val handler = Handler(Looper.getMainLooper())
    var alarm: Alarm? = null
    var alarmId = -1
    var startTime = 0L
    /**
     * One player for the service's whole life; it is released only in onDestroy, so later start
     * commands reuse it.
     */
    val player = MediaPlayer()
    var vibrate = false
    var vibrator: Vibrator? = null
    val volumeRunnable = AlarmTickRunnable(this, 0)
    val vibrateRunnable = AlarmTickRunnable(this, 1)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent and a missing extra both become -1, which is then looked up like any id.
        val id = intent?.getIntExtra("EXTRA_ALARM_ID", -1) ?: -1
        val ringing = AlarmApp.getInstance().findAlarm(id)
        // With no matching alarm there is nothing to ring, so the service stops and asks not to be
        // restarted.
        if (ringing == null) {
            stopSelf()
            return START_NOT_STICKY
        }
        // Cancels ticks queued by an earlier start command before the alarm fields change.
        handler.removeCallbacks(volumeRunnable)
        handler.removeCallbacks(vibrateRunnable)
        alarm = ringing
        alarmId = id
        vibrate = ringing.vibrate
        vibrator = AlarmUtils.getVibrator(this)
        // Called before playback; a service started with startForegroundService must call
        // startForeground within a short time or the system stops the app.
        startForeground(NOTIFICATION_ID, createNotification(this, ringing))
        // Recorded just before playback starts; elapsedRealtime keeps counting through deep sleep
        // and ignores wall-clock changes.
        startTime = SystemClock.elapsedRealtime()
        val sound = ringing.sound
        // An alarm without a sound plays the helper's fallback sound instead.
        if (sound == null) AlarmSoundHelper.playFallbackSound(player, this)
        else AlarmSoundHelper.playSound(player, this, sound.toUri())
        handler.post(volumeRunnable)
        handler.post(vibrateRunnable)
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Ticks are removed first so none is left queued once the vibrator and player are shut
        // down.
        handler.removeCallbacks(volumeRunnable)
        handler.removeCallbacks(vibrateRunnable)
        vibrator?.cancel()
        AlarmSoundHelper.stopAndRelease(player)
        AlarmUtils.getNotificationManager(this).cancel(NOTIFICATION_ID)
        super.onDestroy()
    }

    fun createNotification(context: Context, alarm: Alarm): Notification {
        val manager = AlarmUtils.getNotificationManager(context)
        // Channels exist only from API 26; creating a channel that already exists is allowed, so
        // this can run on every notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        // The same ringing-screen intent serves as the tap target and as the full-screen intent
        // that can show the screen over the lock screen.
        val screen = PendingIntent.getActivity(
            context, 3008, AlarmSoundHelper.createAlarmIntent(context, alarm.id, false),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Ongoing keeps the notification from being swiped away, and only-alert-once keeps a
        // re-post with the same id from sounding again.
        return NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_timer_notification)
            .setContentTitle(alarm.name.ifEmpty { context.getString(R.string.default_label) })
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(screen)
            .setFullScreenIntent(screen, true)
            .addAction(0, context.getString(R.string.dismiss), action(context, "stop_alarm", alarm.id))
            .addAction(0, context.getString(R.string.snooze), action(context, "snooze_alarm", alarm.id))
            .build()
    }

    /**
     * Request codes keep one alarm's two actions apart and are derived from its id: alarm 7 gets
     * 71 for stop and 72 for snooze.
     */
    private fun action(context: Context, action: String, id: Int) = PendingIntent.getBroadcast(
        context, id * 10 + if (action == "stop_alarm") 1 else 2,
        Intent(action).setClass(context, AlarmReceiver::class.java).putExtra("EXTRA_ALARM_ID", id),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    private companion object {
        const val CHANNEL = "alarms"
        const val NOTIFICATION_ID = 3008
    }
}
