/*
 * Runs one tick of a foreground alarm service's repeating work, with the mode fixed at
 * construction. Mode 0 fades the player's volume in and reposts the service's volumeRunnable every
 * 150 ms until the fade duration has passed. Any other mode buzzes for 500 ms when vibration is on
 * and reposts the service's vibrateRunnable every second. While an alarm is loaded, that mode also
 * refreshes notification 3008 and reopens the alarm screen when the stored active alarm is missing
 * or different. Both paths read the service's alarm, start time, handler and player.
 */
package alarm.service

import android.os.Build
import android.os.SystemClock
import app.alarm.AlarmUtils
import repository.AlarmRepository
import app.alarm.ui.AlarmSoundHelper
import android.os.VibrationEffect
import com.pelsalor.alarmclock.services.ForegroundAlarmService

class AlarmTickRunnable(val service: ForegroundAlarmService, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Raises the volume in proportion to the time elapsed since the alarm started
                val alarm = service.alarm
                if (alarm != null) {
                    val elapsed = SystemClock.elapsedRealtime() - service.startTime
                    if (elapsed < AlarmRepository.helper().getFadeDurationMillis()) {
                        // The level is the alarm volume scaled by the fraction of the fade
                        // elapsed, e.g. volume 80 after 2500 of 10000 ms gives 20.
                        AlarmSoundHelper.setPerceivedVolume(service.player, alarm.volume * elapsed / AlarmRepository.helper().getFadeDurationMillis())
                        service.handler.postDelayed(service.volumeRunnable, 150L)
                    } else {
                        // Sets full volume and posts nothing more, which ends the fade loop.
                        AlarmSoundHelper.setPerceivedVolume(service.player, alarm.volume)
                    }
                }
            }
            else -> {
                if (service.vibrate) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            service.vibrator?.vibrate(VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE))
                        } catch (e: NullPointerException) {
                        }
                    } else {
                        service.vibrator?.vibrate(500L)
                    }
                }
                // Reposted even when vibration is off, so the notification refresh and
                // alarm-screen check below still run every second.
                service.handler.postDelayed(service.vibrateRunnable, 1000L)
                val alarm = service.alarm
                if (alarm != null) {
                    // Reusing id 3008 replaces the existing notification instead of stacking a new
                    // one.
                    AlarmUtils.getNotificationManager(service).notify(3008, service.createNotification(service, alarm))
                    // Opens the alarm screen again unless the stored active alarm is this one
                    val activeAlarm = AlarmRepository.app().activeAlarm()
                    if (activeAlarm == null || activeAlarm.id != service.alarmId) {
                        service.startActivity(AlarmSoundHelper.createAlarmIntent(service.applicationContext, service.alarmId, false))
                    }
                }
            }
        }
    }
}
