/*
 * Handles alarm broadcasts that carry an alarm id. It looks the alarm up in the repository and
 * then branches on the action string. For "set_alarm" it reschedules repeating alarms or disables
 * one-time ones, then starts the ringing foreground service, or an activity before Android O. On
 * Android S and later, a refused service start falls back to a pending intent scheduled about one
 * second later. "stop_alarm" and "snooze_alarm" stop the service and update the alarm, and once
 * the alarm is found, any action is re-sent as a local broadcast so in-process listeners can
 * refresh.
 */
package com.pelsalor.alarmclock.receivers

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.AlarmManagerCompat
import androidx.core.app.PendingIntentCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.alarm.AlarmUtils
import app.alarm.ui.AlarmSoundHelper
import app.util.AlarmPrecision
import app.util.AppUtils
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.services.ForegroundAlarmService
import common.AlarmServiceUtil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import repository.AlarmRepository
import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.getAction()
        if (action != null) {
            // A missing extra yields -1, and such intents are ignored without any local broadcast.
            val alarmId = intent.getIntExtra("EXTRA_ALARM_ID", -1)
            if (alarmId != -1) {
                // An id with no stored alarm ends handling silently; no service is started and no
                // update is broadcast.
                val alarm = AlarmRepository.app().findAlarm(alarmId) ?: return

                when (action) {
                    "set_alarm" -> {
                        val alarmManager = AlarmUtils.getAlarmManager(context)

                        // A repeating alarm has at least one true day; an empty or all-false days
                        // list is treated as a single occurrence.
                        if (alarm.days.any { it }) {
                            // Set the next alarm
                            alarm.schedule(context, alarmManager)
                        } else {
                            // Disable single-occurrence alarms after they fire
                            alarm.setEnabled(
                                AlarmRepository.app(),
                                alarmManager,
                                false
                            )
                        }

                        // startForegroundService exists only from API 26, so older versions open
                        // the alarm activity instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // From API 31 a foreground service start from the background can
                            // throw, so only this branch is wrapped in try/catch.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                try {
                                    val serviceIntent = Intent(context, ForegroundAlarmService::class.java).apply {
                                        putExtra("EXTRA_ALARM_ID", alarmId)
                                    }
                                    ContextCompat.startForegroundService(context, serviceIntent)
                                } catch (e: RuntimeException) {
                                    // Starting the service from the background may be refused; schedule it instead
                                    val showInfoIntent = PendingIntentCompat.getActivity(
                                        context,
                                        1001,
                                        Intent(context, MainActivity::class.java),
                                        PendingIntent.FLAG_UPDATE_CURRENT,
                                        false
                                    )

                                    // Built separately from the intent in the try block, which is
                                    // out of scope here; it carries the same alarm id so the
                                    // service can load the same alarm.
                                    val serviceIntent = Intent(context, ForegroundAlarmService::class.java).apply {
                                        putExtra("EXTRA_ALARM_ID", alarmId)
                                    }
                                    // FLAG_CANCEL_CURRENT with request code 2002 drops any earlier
                                    // pending start of this service, so repeated fallbacks leave
                                    // only the newest one.
                                    val startServiceIntent = PendingIntentCompat.getForegroundService(
                                        context,
                                        2002,
                                        serviceIntent,
                                        PendingIntent.FLAG_CANCEL_CURRENT,
                                        false
                                    )

                                    // Exact scheduling is used only when the app may schedule
                                    // exact alarms; otherwise the start can be delayed by the
                                    // system.
                                    val precision = if (AppUtils.canScheduleAlarms(context)) {
                                        AlarmPrecision.EXACT
                                    } else {
                                        AlarmPrecision.INEXACT
                                    }

                                    when (precision) {
                                        AlarmPrecision.EXACT -> {
                                            // setAlarmClock requires a show intent, which is why
                                            // the MainActivity pending intent was built; it is
                                            // forced non-null because the compat call returns a
                                            // nullable value. The alarm fires at now plus 1000 ms.
                                            AlarmManagerCompat.setAlarmClock(
                                                AlarmUtils.getAlarmManager(context),
                                                Calendar.getInstance().timeInMillis + 1000,
                                                showInfoIntent!!,
                                                startServiceIntent
                                            )
                                        }
                                        AlarmPrecision.INEXACT -> {
                                            // Lets the start run during idle mode, but without an
                                            // exact time guarantee.
                                            AlarmUtils.getAlarmManager(context).setAndAllowWhileIdle(
                                                AlarmManager.RTC_WAKEUP,
                                                Calendar.getInstance().timeInMillis + 1000,
                                                startServiceIntent
                                            )
                                        }
                                    }
                                }
                            } else {
                                // API 26 to 30 start the service directly, without the fallback
                                // path.
                                val serviceIntent = Intent(context, ForegroundAlarmService::class.java).apply {
                                    putExtra("EXTRA_ALARM_ID", alarmId)
                                }
                                ContextCompat.startForegroundService(context, serviceIntent)
                            }
                        } else {
                            // Starts the alarm screen straight from the receiver's context; the
                            // deprecation warning is suppressed.
                            @Suppress("DEPRECATION")
                            context.startActivity(
                                AlarmSoundHelper.createAlarmIntent(
                                    context,
                                    alarmId,
                                    true
                                )
                            )
                        }
                    }
                    "stop_alarm" -> {
                        AlarmServiceUtil.stopAlarmService(context)
                        // The repository update runs in a coroutine that is not tied to the
                        // receiver, so onReceive can return before the alarm is disabled.
                        GlobalScope.launch {
                            AlarmRepository.app().disableOneTimeAlarm(context, alarm)
                        }
                    }
                    "snooze_alarm" -> {
                        // The snooze is scheduled before the ringing service is stopped.
                        AlarmRepository.app().scheduleSnooze(context, alarm)
                        AlarmServiceUtil.stopAlarmService(context)
                    }
                }

                try {
                    // The intent carries only the action, not the alarm id, so listeners learn
                    // what happened but not which alarm.
                    val updateIntent = Intent().apply {
                        this.action = action
                    }
                    // Sent only within this process; any failure is printed and ignored, so alarm
                    // handling above is not undone.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(updateIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

}
