/*
 * Robolectric tests drive alarms end to end through the shared AlarmApp instance. An alarm is
 * enabled an hour ahead, the PendingIntent held by the shadow AlarmManager is sent, and the main
 * looper is idled so AlarmReceiver runs. The service it asked for is then built by hand to check
 * the notification, the ringing screen and its buttons. The helpers pop entries from Robolectric's
 * started and stopped queues, so the order of calls within a test matters. Other tests call
 * AlarmApp and the receivers directly to cover snooze timers, restore after boot and next-ring
 * calculation.
 */
package com.pelsalor.alarmclock

import alarm.Alarm
import android.app.KeyguardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.alarm.AlarmUtils
import com.pelsalor.alarmclock.activity.AlarmActivity
import com.pelsalor.alarmclock.app.AlarmApp
import com.pelsalor.alarmclock.receivers.AlarmReceiver
import com.pelsalor.alarmclock.receivers.RestoreOnBootReceiver
import com.pelsalor.alarmclock.receivers.TimerReceiver
import com.pelsalor.alarmclock.services.ForegroundAlarmService
import com.pelsalor.alarmclock.services.TimerService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RingingTest {
    private val app = RuntimeEnvironment.getApplication() as AlarmApp
    private val am = AlarmUtils.getAlarmManager(app)
    private val shadowApp = shadowOf(app)

    /**
     * Allows exact alarms and reports the keyguard as locked in the shadows. It then sets the
     * alarm 3,600,000 ms (one hour) from now before enabling it, so a PendingIntent is waiting in
     * the shadow AlarmManager.
     */
    private fun enableInAnHour(alarm: Alarm) {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        alarm.setTime(app, am, System.currentTimeMillis() + 3_600_000L)
        alarm.setEnabled(app, am, true)
    }

    /** Fires what AlarmManager holds and starts the service that AlarmReceiver asked for. */
    private fun fire(): ForegroundAlarmService {
        // Sending the operation only posts the broadcast; idling the main looper delivers it to
        // AlarmReceiver, which queues the service start.
        shadowOf(am).nextScheduledAlarm!!.operation!!.send()
        ShadowLooper.idleMainLooper()
        val started = shadowApp.nextStartedService
        assertEquals(ForegroundAlarmService::class.java.name, started.component!!.className)
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given one start command (flags 0, startId 1) to run its onCreate and
        // onStartCommand.
        return Robolectric.buildService(ForegroundAlarmService::class.java, started).create().startCommand(0, 1).get()
    }

    private fun stopped(service: Class<*>): Boolean {
        // Drains the whole stopped-service queue, so a later call only sees services stopped after
        // this one.
        val names = generateSequence { shadowApp.nextStoppedService }.map { it.component!!.className }.toList()
        return service.name in names
    }

    private fun openRingingScreen(): AlarmActivity {
        // Pops the next started activity, which must be the ringing screen, and runs it through
        // create, start and resume with that same intent.
        val intent = shadowApp.nextStartedActivity
        assertEquals(AlarmActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(AlarmActivity::class.java, intent).setup().get()
    }

    @Test
    fun firedAlarmRingsAndOpensTheScreen() {
        val alarm = app.alarms[0]
        alarm.setName("Wake up")
        enableInAnHour(alarm)
        val service = fire()

        // After it fires, this alarm must be disabled and must be the alarm the service holds.
        assertFalse(alarm.enabled)
        assertEquals(alarm, service.alarm)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        val screen = openRingingScreen()
        assertEquals("Wake up", screen.findViewById<TextView>(R.id.tvAlarmName).text.toString())
        assertTrue(screen.findViewById<TextView>(R.id.tvDate).text.isNotEmpty())
        assertTrue(screen.findViewById<TextView>(R.id.digital_clock_time).text.isNotEmpty())
    }

    @Test
    fun repeatingAlarmIsScheduledForItsNextDay() {
        val alarm = app.alarms[1]
        // Indices 0..6 mark all seven days, so firing must leave the alarm enabled and schedule it
        // again.
        for (i in 0..6) alarm.days[i] = true
        enableInAnHour(alarm)
        shadowOf(am).nextScheduledAlarm!!.operation!!.send()
        ShadowLooper.idleMainLooper()
        assertTrue(alarm.enabled)
        // Both times are divided by 60,000 and compared in whole minutes, so a gap below one
        // minute between the computed next time and the scheduled trigger is ignored.
        assertEquals(alarm.getNextAlarmTime()!!.timeInMillis / 60_000L, shadowOf(am).peekNextScheduledAlarm()!!.triggerAtTime / 60_000L)
    }

    @Test
    fun dismissStopsTheServiceAndClosesTheScreen() {
        enableInAnHour(app.alarms[0])
        fire()
        val screen = openRingingScreen()
        screen.findViewById<View>(R.id.alertButtonDismiss).performClick()
        assertTrue(stopped(ForegroundAlarmService::class.java))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun snoozeSchedulesTheAlarmAgainAndShowsTheCountdown() {
        val alarm = app.alarms[0]
        alarm.setSnoozeMinutes(5)
        enableInAnHour(alarm)
        fire()
        val screen = openRingingScreen()
        screen.findViewById<View>(R.id.alertButtonSnooze).performClick()

        assertEquals(1, app.timers.size)
        assertEquals(TimeUnit.MINUTES.toMillis(5), app.timers[0].durationMs)
        val snooze = shadowOf(am).scheduledAlarms.map { it.triggerAtTime }
        // Five minutes is 300,000 ms; the window of ±10 s around it covers the time between
        // scheduling the snooze and this check.
        assertTrue(snooze.any { it in System.currentTimeMillis() + 290_000..System.currentTimeMillis() + 310_000 })
        assertEquals(TimerService::class.java.name, shadowApp.nextStartedService.component!!.className)
        // Advances the main looper by 200 ms so that work posted with a delay after the click has
        // run before isFinishing is checked.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun notificationActionsStopOrSnoozeAndCloseTheScreen() {
        enableInAnHour(app.alarms[0])
        fire()
        val screen = openRingingScreen()
        // Calls onReceive directly with the action and alarm id 0 in EXTRA_ALARM_ID, without
        // sending a system broadcast.
        AlarmReceiver().onReceive(app, Intent("snooze_alarm").putExtra("EXTRA_ALARM_ID", 0))
        ShadowLooper.idleMainLooper()
        assertEquals(1, app.timers.size)
        assertTrue(stopped(ForegroundAlarmService::class.java))
        assertTrue(screen.isFinishing)

        // stop_alarm follows the snooze on the same alarm; stopped() is checked again because the
        // first call already drained the earlier stops.
        AlarmReceiver().onReceive(app, Intent("stop_alarm").putExtra("EXTRA_ALARM_ID", 0))
        ShadowLooper.idleMainLooper()
        assertTrue(stopped(ForegroundAlarmService::class.java))
    }

    @Test
    fun snoozeTimerEndRemovesTheTimer() {
        // The receiver is told that timer 0 ended; the timer list must then be empty and
        // TIMER_LENGTH must read 0 (-1 would mean the key was never written).
        app.scheduleSnooze(app, app.alarms[0])
        TimerReceiver().onReceive(app, Intent().putExtra("EXTRA_TIMER_ID", 0))
        assertTrue(app.timers.isEmpty())
        assertEquals(0, AlarmApp.helper.sharedPreferences.getInt("TIMER_LENGTH", -1))
    }

    @Test
    fun bootSchedulesEveryEnabledAlarmAgain() {
        enableInAnHour(app.alarms[1])
        // Cancels every scheduled alarm first, iterating over a toList copy because cancel changes
        // the shadow's list. The single alarm counted after the boot broadcast therefore comes
        // from the restore.
        shadowOf(am).scheduledAlarms.toList().forEach { am.cancel(it.operation) }
        RestoreOnBootReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(1, shadowOf(am).scheduledAlarms.size)
    }

    @Test
    fun nextRingFollowsDaysOneTimeDateAndPastTimes() {
        val alarm = app.alarms[0]
        val now = Calendar.getInstance()
        // Time one minute in the past with no days set, so the next ring must fall tomorrow. The
        // modulo wraps the last day of the year back to day 1: day 365 of a 365-day year gives 365
        // % 365 + 1 = 1.
        alarm.time.timeInMillis = now.timeInMillis - 60_000L
        val tomorrow = alarm.getNextAlarmTime()!!
        assertEquals((now.get(Calendar.DAY_OF_YEAR) % now.getActualMaximum(Calendar.DAY_OF_YEAR)) + 1, tomorrow.get(Calendar.DAY_OF_YEAR))

        // DAY_OF_WEEK runs from 1 to 7; (today + 1) % 7 marks one entry in days, and the ring is
        // expected two days from today's midnight. For example, on a Monday (2) index 3 is marked.
        alarm.days[(now.get(Calendar.DAY_OF_WEEK) + 1) % 7] = true
        assertEquals(2, daysFromNow(alarm.getNextAlarmTime()!!))

        // A specificTime date takes over from the weekly days. One already past yields null, and
        // one a day ahead is returned as the next time.
        alarm.specificTime.timeInMillis = now.timeInMillis - 1_000L
        assertNull(alarm.getNextAlarmTime())
        alarm.specificTime.timeInMillis = now.timeInMillis + 86_400_000L
        assertEquals(alarm.specificTime, alarm.getNextAlarmTime())
    }

    private fun daysFromNow(c: Calendar): Long {
        // Start of today with hour, minute and second set to 0, so integer division by 86,400,000
        // counts whole days until c.
        val start = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0) }
        return (c.timeInMillis - start.timeInMillis) / 86_400_000L
    }

    @Test
    fun zeroSnoozeLengthRingsAndCountsTenMinutes() {
        val alarm = app.alarms[0]
        alarm.setSnoozeMinutes(0)
        app.scheduleSnooze(app, alarm)
        assertEquals(TimeUnit.MINUTES.toMillis(10), app.timers[0].durationMs)
        assertTrue(app.timers[0].remainingMillis() > TimeUnit.MINUTES.toMillis(9))
    }

    @Test
    fun eachAlarmKeepsItsOwnSchedule() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val alarm = app.alarms[0]
        enableInAnHour(alarm)
        app.scheduleSnooze(app, alarm)
        // The alarm's own PendingIntent and the snooze PendingIntent for the same id must differ.
        // Both must be scheduled at once, so the snooze does not replace the regular alarm.
        assertNotEquals(alarm.getPendingIntent(app), AlarmApp.alarmPendingIntent(app, alarm.id))
        assertEquals(2, shadowOf(am).scheduledAlarms.count { it.operation == alarm.getPendingIntent(app) || it.operation == AlarmApp.alarmPendingIntent(app, alarm.id) })

        val weekdays = app.alarms[1]
        // A second alarm with the same time and another weekday marked is enabled. The first
        // alarm's PendingIntent must still be scheduled afterwards.
        weekdays.setTime(app, am, alarm.time.timeInMillis)
        weekdays.days[(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 2) % 7] = true
        weekdays.setEnabled(app, am, true)
        assertTrue(shadowOf(am).scheduledAlarms.any { it.operation == alarm.getPendingIntent(app) })
    }
}
