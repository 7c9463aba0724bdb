/*
 * Robolectric tests of the app's start. The application's onCreate has already run when each test
 * begins, so its two default alarms are checked as created. They are then edited, cleared and
 * rebuilt from preferences, and finally checked in the main list.
 */
package com.pelsalor.alarmclock

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alarm.AlarmUtils
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.app.AlarmApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication() as AlarmApp
    private fun hourMinute(c: Calendar) = c.get(Calendar.HOUR_OF_DAY) to c.get(Calendar.MINUTE)

    @Test
    fun firstLaunchCreatesTwoDisabledDefaultAlarms() {
        // Two alarms at 7:30 and 9:00, in that order and both off, with ALARM_LENGTH holding the
        // count 2.
        assertEquals(listOf(7 to 30, 9 to 0), app.alarms.map { hourMinute(it.time) })
        assertTrue(app.alarms.none { it.enabled })
        val prefs = AlarmApp.helper.sharedPreferences
        assertEquals(2, prefs.getInt("ALARM_LENGTH", 0))
        assertEquals(R.style.CarbonTheme, AlarmApp.helper.getThemeId())
        assertTrue(AlarmApp.helper.getAlarmSound(0).endsWith("/raw/norm"))
    }

    @Test
    fun laterLaunchReloadsSavedAlarms() {
        val alarm = app.alarms[1]
        alarm.setName("Gym")
        alarm.setEnabled(app, AlarmUtils.getAlarmManager(app), true)
        // Index 2 is Tuesday, as Alarm.days starts at Sunday; the helper stores the same day so it
        // survives the reload.
        alarm.days[2] = true
        AlarmApp.helper.setAlarmForDay(alarm.id, 2, true)

        // Emptying both lists first means a size of 2 after onCreate shows the reload added no
        // duplicates.
        app.alarms.clear()
        app.timers.clear()
        app.onCreate()

        assertEquals(2, app.alarms.size)
        val reloaded = app.findAlarm(1)!!
        assertEquals("Gym", reloaded.name)
        assertTrue(reloaded.enabled)
        assertTrue(reloaded.days[2])
        assertEquals(9 to 0, hourMinute(reloaded.time))
        assertFalse(app.findAlarm(0)!!.enabled)
        // The untouched alarm 0 reloads off and with the default label.
        assertEquals(app.getString(R.string.default_label), app.findAlarm(0)!!.name)
    }

    @Test
    fun mainScreenListsEnabledAlarmsFirstWithTimeLabelAndDays() {
        val later = app.alarms[1]
        later.setName("Gym")
        later.days[1] = true
        later.setEnabled(app, AlarmUtils.getAlarmManager(app), true)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        // Measuring and laying the list out by hand at a fixed size creates holders for both rows
        // before they are read.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 1920)

        assertEquals(2, recycler.adapter!!.itemCount)
        val first = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        // The enabled 9:00 alarm is first although 7:30 is earlier, and its days list has one
        // entry for the one day set.
        assertEquals("9:00", first.findViewById<TextView>(R.id.digital_clock_time).text.toString())
        assertEquals("Gym", first.findViewById<TextView>(R.id.tvLabel).text.toString())
        val days = first.findViewById<RecyclerView>(R.id.rvDaysOfWeek)
        assertEquals(1, days.adapter!!.itemCount)
        val second = recycler.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("7:30", second.findViewById<TextView>(R.id.digital_clock_time).text.toString())
    }
}
