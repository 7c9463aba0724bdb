/*
 * Drives MainActivity's alarm list through Robolectric. The @Before step grants notifications,
 * overlay drawing and exact alarms, starts the activity and lays out the RecyclerView so that rows
 * exist. Tests then click the fab, rows, switches and bars, and check AlarmApp's alarms, stored
 * preferences, the shadow AlarmManager and what the rows show. After any change that reaches the
 * list, layout() is called again, because holders reflect the change only after posted work runs
 * and the view is laid out anew. The row times 7:30 and 9:00 come from the app's two starting
 * alarms.
 */
package com.pelsalor.alarmclock

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.alarm.AlarmUtils
import app.alarm.ui.AlarmSwipeCallback
import app.alarm.ui.CreateAlarm
import com.pelsalor.alarmclock.activity.DetailsActivity
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.activity.SettingsActivity
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import com.pelsalor.alarmclock.app.AlarmApp
import com.pelsalor.alarmclock.view.SwitchPlus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication() as AlarmApp
    private lateinit var activity: MainActivity
    private lateinit var recycler: RecyclerView

    @Before
    fun grantPermissionsAndStart() {
        // All three permissions are granted up front. permissionsAreAskedInOrder takes them away
        // again to walk through the request steps.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowSettings.setCanDrawOverlays(true)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        recycler = activity.findViewById(R.id.recycler)
        layout()
    }

    /**
     * Runs posted work first, then measures and lays out the list at 1080x1920 so
     * findViewHolderForAdapterPosition finds holders. measure(0, 0) passes an unspecified spec of
     * size 0.
     */
    private fun layout() {
        ShadowLooper.idleMainLooper()
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 1920)
    }

    /**
     * The !! throws if the position has no laid-out holder.
     */
    private fun row(position: Int) = recycler.findViewHolderForAdapterPosition(position)!!

    private fun time(position: Int) = row(position).itemView.findViewById<TextView>(R.id.digital_clock_time).text.toString()

    @Test
    fun fabCreatesDisabledAlarmAndOpensEditor() {
        // The fab adds a disabled alarm before the editor opens, so the count is already 3 while
        // editing. Request code 101 and EXTRA_IS_NEW mark the launch as new.
        activity.findViewById<View>(R.id.fab).performClick()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DetailsActivity::class.java.name, started.intent.component!!.className)
        assertEquals(101, started.requestCode)
        assertTrue(started.intent.getBooleanExtra("EXTRA_IS_NEW", false))
        val created = app.findAlarm(started.intent.getIntExtra("EXTRA_ALARM_ID", -1))!!
        assertFalse(created.enabled)
        assertEquals(3, app.alarms.size)

        // Returning RESULT_OK and laying out again must show all three alarms in the list.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent())
        layout()
        assertEquals(3, recycler.adapter!!.itemCount)
    }

    @Test
    fun tappingRowOpensThatAlarm() {
        // Tapping a row opens the editor for that row's alarm id, without the new flag.
        row(1).itemView.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DetailsActivity::class.java.name, started.intent.component!!.className)
        assertEquals(app.alarms[1].id, started.intent.getIntExtra("EXTRA_ALARM_ID", -1))
        assertFalse(started.intent.hasExtra("EXTRA_IS_NEW"))
    }

    @Test
    fun switchEnablesSchedulesAndResortsThenDisables() {
        val alarmManager = shadowOf(AlarmUtils.getAlarmManager(app))
        // Turning on alarm 1 (9:00) moves it above the disabled 7:30 alarm, schedules it and shows
        // the countdown. Turning it off, now at row 0, undoes all three.
        row(1).itemView.findViewById<SwitchPlus>(R.id.swEnable).isChecked = true
        layout()

        assertTrue(app.alarms[1].enabled)
        assertEquals("9:00", time(0))
        assertNotNull(alarmManager.nextScheduledAlarm)
        val tvTimer = activity.findViewById<TextView>(R.id.tvTimer)
        assertEquals(View.VISIBLE, tvTimer.visibility)

        row(0).itemView.findViewById<SwitchPlus>(R.id.swEnable).isChecked = false
        layout()
        assertFalse(app.alarms[1].enabled)
        assertEquals("7:30", time(0))
        assertNull(alarmManager.nextScheduledAlarm)
        assertEquals(View.GONE, tvTimer.visibility)
    }

    @Test
    fun pastOneTimeDateIsRefused() {
        val alarm = app.alarms[0]
        // A one-time date 24 hours in the past makes enabling fail. The alarm stays off, the
        // switch springs back and the choose-another-date toast shows.
        alarm.specificTime.timeInMillis = System.currentTimeMillis() - 86_400_000L
        val switch = row(0).itemView.findViewById<SwitchPlus>(R.id.swEnable)
        switch.isChecked = true
        ShadowLooper.idleMainLooper()

        assertFalse(alarm.enabled)
        assertFalse(switch.isChecked)
        assertEquals(activity.getString(R.string.choose_another_date), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun swipeDeletesAlarmAndCompactsSlots() {
        // Alarm 1 is named so its move into slot 0 can be seen. After the delete, ALARM_NAME_0
        // holds its name, ALARM_NAME_1 is gone and ALARM_LENGTH is 1.
        app.alarms[1].setName("Second")
        // onSwiped is called directly, with no touch gesture, on the row at position 0.
        AlarmSwipeCallback(activity).onSwiped(row(0), ItemTouchHelper.LEFT)
        layout()

        assertEquals(1, recycler.adapter!!.itemCount)
        assertEquals(1, app.alarms.size)
        assertEquals(0, app.alarms[0].id)
        val prefs = AlarmApp.helper.sharedPreferences
        assertEquals(1, prefs.getInt("ALARM_LENGTH", 0))
        assertEquals("Second", prefs.getString("ALARM_NAME_0", null))
        assertFalse(prefs.contains("ALARM_NAME_1"))
    }

    @Test
    fun stopSnoozeBarEndsTheSnooze() {
        // The snooze is set before a new activity is built. Advancing the looper clock by 200 ms
        // lets the snooze bar appear.
        app.scheduleSnooze(app, app.alarms[0])
        Robolectric.buildActivity(MainActivity::class.java).setup().get().let { activity = it }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        val bar = activity.findViewById<View>(R.id.activeSnoozeContainer)
        assertEquals(View.VISIBLE, bar.visibility)

        activity.findViewById<View>(R.id.bStopSnooze).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(app.timers.isEmpty())
        assertEquals(View.GONE, bar.visibility)

        // With 5 snooze minutes, the new timer must have at most 5 minutes left. Its count is
        // already running when it is read.
        app.alarms[1].setSnoozeMinutes(5)
        app.scheduleSnooze(app, app.alarms[1])
        assertTrue(app.timers[0].remainingMillis() <= TimeUnit.MINUTES.toMillis(5))
    }

    @Test
    fun settingsAndSleepTimerButtonsOpenTheirScreens() {
        // Both buttons are checked through nextStartedActivity, each right after its own click.
        activity.findViewById<View>(R.id.ibSettings).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        activity.findViewById<View>(R.id.ibSleepTimer).performClick()
        assertEquals(SleepTimerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun countdownShowsTheSoonestEnabledAlarm() {
        val am = AlarmUtils.getAlarmManager(app)
        val now = System.currentTimeMillis()
        // Alarm 0 is two hours away and alarm 1 one hour away, so the countdown shows the one-hour
        // alarm. The text reads H:M:S, and a few milliseconds pass before it is read. That gives
        // 0:59:xx, and 0 × 60 + 59 is 59.
        app.alarms[0].setTime(app, am, now + 2 * 3_600_000L)
        app.alarms[0].setEnabled(app, am, true)
        app.alarms[1].setTime(app, am, now + 3_600_000L)
        app.alarms[1].setEnabled(app, am, true)
        activity.updateCountdown()
        ShadowLooper.idleMainLooper()

        val (h, m, _) = activity.findViewById<TextView>(R.id.tvTimer).text.split(":").map { it.toInt() }
        assertEquals(59, h * 60 + m)
    }

    @Test
    fun enabledAlarmsSortFirstThenByTime() {
        // A third alarm at 6:00 today stays disabled, while alarms 0 and 1 are enabled. The
        // expected order is 0, 1, then the 6:00 alarm: enabled alarms come first, even before an
        // earlier time.
        val am = AlarmUtils.getAlarmManager(app)
        val sixOClock = Calendar.getInstance()
        sixOClock.set(Calendar.HOUR_OF_DAY, 6)
        sixOClock.set(Calendar.MINUTE, 0)
        val six = app.addAlarm()
        six.setTime(app, am, sixOClock.timeInMillis)
        six.setEnabled(app, am, false)
        app.alarms[1].setEnabled(app, am, true)
        app.alarms[0].setEnabled(app, am, true)
        activity.adapter.reload()
        val order = (0 until activity.adapter.alarms.size()).map { activity.adapter.alarms[it].id }
        assertEquals(listOf(app.alarms[0].id, app.alarms[1].id, six.id), order)
    }

    @Test
    fun permissionsAreAskedInOrder() {
        val flow = activity.permissionsManager
        val fragments = activity.supportFragmentManager
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowSettings.setCanDrawOverlays(false)
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        // With all three permissions removed and the state set to CreateAlarm, each start() shows
        // the fragment for the next missing permission: post, then overlay, then exact.
        activity.state = CreateAlarm.INSTANCE

        flow.start()
        ShadowLooper.idleMainLooper()
        assertNotNull(fragments.findFragmentByTag("post"))
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        flow.start()
        ShadowLooper.idleMainLooper()
        assertNotNull(fragments.findFragmentByTag("overlay"))
        ShadowSettings.setCanDrawOverlays(true)
        flow.start()
        ShadowLooper.idleMainLooper()
        assertNotNull(fragments.findFragmentByTag("exact"))
        // No alarm is added while any step is missing. Once exact alarms are allowed, the fourth
        // start() adds one, taking the count from 2 to 3.
        assertEquals(2, app.alarms.size)
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        flow.start()
        assertEquals(3, app.alarms.size)
    }

    @Test
    fun newBadgeFollowsTheSleepMusicCatalogue() {
        // Points the app at a test resource folder for the catalogue. The finally block clears the
        // property so later tests are unaffected.
        System.setProperty("alarmclock.firebase.dir", javaClass.getResource("/firebase")!!.path)
        try {
            val fresh = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            ShadowLooper.idleMainLooper()
            assertEquals(View.VISIBLE, fresh.findViewById<View>(R.id.ivNew).visibility)
            assertTrue(AlarmApp.helper.sharedPreferences.getBoolean("LAST_SLEEP_MUSIC_HAS_NEW", false))

            // The stored flag is reset to false. A second activity must then hide the badge.
            AlarmApp.helper.setBooleanPref("LAST_SLEEP_MUSIC_HAS_NEW", false)
            val cached = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertEquals(View.GONE, cached.findViewById<View>(R.id.ivNew).visibility)
        } finally {
            System.clearProperty("alarmclock.firebase.dir")
        }
    }
}
