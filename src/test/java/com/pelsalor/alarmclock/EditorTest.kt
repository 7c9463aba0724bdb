/*
 * Drives the alarm editor, DetailsActivity, through Robolectric. Each test opens it for an alarm
 * id, changes its widgets and taps confirm or cancel. It then checks the alarm objects held by
 * AlarmApp, the stored preferences and the shadow AlarmManager. After each click the main looper
 * is idled, so work the screen posted has run before the assertions. The tests rely on the app's
 * starting data: alarms 0 and 1 exist, and alarm 0 carries the default label.
 */
package com.pelsalor.alarmclock

import alarm.AlarmSound
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.widget.SwitchCompat
import app.alarm.AlarmUtils
import app.alarm.dialog.SingleChoiceDialog
import com.pelsalor.alarmclock.activity.CalendarActivity
import com.pelsalor.alarmclock.activity.DetailsActivity
import com.pelsalor.alarmclock.activity.SoundPickerActivity
import com.pelsalor.alarmclock.app.AlarmApp
import com.warkiz.tickseekbar.TickSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    /**
     * Robolectric builds a new application for each test, so every test starts from the app's
     * initial alarms rather than from changes made by another test.
     */
    private val app = RuntimeEnvironment.getApplication() as AlarmApp

    /**
     * setup() runs the activity through create, start and resume. EXTRA_IS_NEW is only added when
     * isNew is true, so an existing alarm opens with the extra absent rather than set to false.
     */
    private fun open(id: Int, isNew: Boolean = false): DetailsActivity {
        val intent = Intent(app, DetailsActivity::class.java).putExtra("EXTRA_ALARM_ID", id)
        if (isNew) intent.putExtra("EXTRA_IS_NEW", true)
        return Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()
    }

    @Test
    fun confirmSavesTimeDaysAndLabelAndSchedules() {
        // Exact alarms are allowed for this test. The later peekNextScheduledAlarm check needs an
        // entry in the shadow AlarmManager.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val alarm = app.alarms[0]
        // The alarm is enabled before editing, so the confirmed alarm is expected to be found
        // scheduled afterwards.
        alarm.setEnabled(app, AlarmUtils.getAlarmManager(app), true)
        val editor = open(alarm.id)
        // The assertion reads HOUR_OF_DAY, so hour 6 here means six in the morning, not evening.
        editor.findViewById<TimePicker>(R.id.timePicker).apply { hour = 6; minute = 45 }
        // Checkbox day1 corresponds to alarm.days[1], as the assertion after confirm shows.
        editor.findViewById<CheckBox>(R.id.day1).isChecked = true
        editor.findViewById<EditText>(R.id.etLabel).setText("Run")
        editor.findViewById<View>(R.id.bConfirm).performClick()
        // Flushes work posted by the confirm click before the result code, finishing state and
        // alarm fields are read.
        ShadowLooper.idleMainLooper()

        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        assertTrue(editor.isFinishing)
        assertEquals(6, alarm.time.get(Calendar.HOUR_OF_DAY))
        assertEquals(45, alarm.time.get(Calendar.MINUTE))
        assertTrue(alarm.days[1])
        assertEquals("Run", alarm.name)
        val next = shadowOf(AlarmUtils.getAlarmManager(app)).peekNextScheduledAlarm()!!
        // Both times are compared in whole minutes, so seconds and milliseconds do not matter. For
        // example, 1_000_059_999 and 1_000_020_000 both divide by 60_000 to 16_667.
        assertEquals(alarm.getNextAlarmTime()!!.timeInMillis / 60_000, next.triggerAtTime / 60_000)

        // Emptying the in-memory list and running onCreate again makes findAlarm read back what
        // was stored. The checks below therefore show the label, day and minute were persisted.
        app.alarms.clear()
        app.onCreate()
        val reloaded = app.findAlarm(0)!!
        assertEquals("Run", reloaded.name)
        assertTrue(reloaded.days[1])
        assertEquals(45, reloaded.time.get(Calendar.MINUTE))

        // A new alarm is opened with isNew. Confirming must turn it on, store ALARM_ENABLED_<id>
        // as true and schedule the PendingIntent that getPendingIntent gives for it.
        val added = app.addAlarm()
        // As the add button stores it while the editor is open.
        added.setEnabled(app, AlarmUtils.getAlarmManager(app), false)
        open(added.id, isNew = true).findViewById<View>(R.id.bConfirm).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(added.enabled)
        assertTrue(AlarmApp.helper.sharedPreferences.getBoolean("ALARM_ENABLED_${added.id}", false))
        assertTrue(shadowOf(AlarmUtils.getAlarmManager(app)).scheduledAlarms.any { it.operation == added.getPendingIntent(app) })
    }

    @Test
    fun cancelDropsTheEditsAndANewAlarm() {
        // Cancel must leave the label at the default string. For an alarm opened as new, cancel
        // must also remove the alarm again.
        val edited = app.alarms[0]
        val editor = open(edited.id)
        editor.findViewById<EditText>(R.id.etLabel).setText("Changed")
        editor.findViewById<View>(R.id.bCancel).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).resultCode)
        assertEquals(app.getString(R.string.default_label), edited.name)

        val added = app.addAlarm()
        open(added.id, isNew = true).findViewById<View>(R.id.bCancel).performClick()
        ShadowLooper.idleMainLooper()
        // The two starting alarms plus the one added make three. Cancel brings the count back to
        // two, both in memory and in the stored ALARM_LENGTH; the 0 default would fail if the key
        // were missing.
        assertEquals(2, app.alarms.size)
        assertEquals(2, AlarmApp.helper.sharedPreferences.getInt("ALARM_LENGTH", 0))
    }

    @Test
    fun snoozeLengthIsPickedFromTheList() {
        // Opens alarm 0's snooze dialog, found by the tag snooze_picker. It picks the radio row at
        // index 1 and confirms through the binding's target view.
        val editor = open(0)
        editor.findViewById<View>(R.id.tvSnooze).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = editor.supportFragmentManager.findFragmentByTag("snooze_picker") as SingleChoiceDialog
        val group = dialog.binding.extras as RadioGroup
        group.check(group.getChildAt(1).id)
        (dialog.binding.target as View).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("5 minutes", editor.findViewById<TextView>(R.id.tvSnooze).text.toString())
        // Reopening the dialog checks that it starts from the saved choice, with child 1 already
        // checked.
        editor.findViewById<View>(R.id.tvSnooze).performClick()
        ShadowLooper.idleMainLooper()
        val again = (editor.supportFragmentManager.findFragmentByTag("snooze_picker") as SingleChoiceDialog).binding.extras as RadioGroup
        assertEquals(again.getChildAt(1).id, again.checkedRadioButtonId)

        editor.findViewById<View>(R.id.bConfirm).performClick()
        ShadowLooper.idleMainLooper()
        // snoozeMinutes is a Long, hence 5L. The value only reaches the alarm after confirm.
        assertEquals(5L, app.alarms[0].snoozeMinutes)
    }

    @Test
    fun soundRowOpensThePickerAndAnUnreadableSoundIsRefused() {
        val editor = open(0)
        val old = editor.viewModel.sound
        editor.findViewById<View>(R.id.tvSound).performClick()
        // The recorded intent is reused twice below: once to build the picker itself, and once to
        // deliver the picker's answer to the editor.
        val started = shadowOf(editor).nextStartedActivityForResult
        assertEquals(SoundPickerActivity::class.java.name, started.intent.component!!.className)

        // With first argument false and a content URI that leads nowhere, an alert must appear and
        // the editor's sound must stay as it was.
        editor.onSoundChecked(false, AlarmSound("Lost", "content://nowhere/1", null))
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(old, editor.viewModel.sound)

        // A raw resource inside the app's own package, passed with true, is accepted. Its name
        // then shows in the sound row.
        val readable = AlarmSound("Bell", "android.resource://com.pelsalor.alarmclock/raw/norm", "Bell")
        editor.onSoundChecked(true, readable)
        assertEquals(readable, editor.viewModel.sound)
        assertEquals("Bell", editor.findViewById<TextView>(R.id.tvSound).text.toString())

        // The picker's Vibrate row starts from the editor's value and its answer comes back.
        val picker = Robolectric.buildActivity(SoundPickerActivity::class.java, started.intent).setup().get()
        // The list is measured and laid out by hand so that the RecyclerView creates row views.
        // Clicking row 0 turns vibrate off, which means the editor handed it in as on.
        val rows = picker.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvSounds).apply { measure(0, 0); layout(0, 0, 1080, 4000) }
        rows.getChildAt(0).performClick()
        // Back press sets the picker's result. receiveResult then passes that code and intent to
        // the editor's result handling.
        picker.onBackPressed()
        shadowOf(editor).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertFalse(editor.findViewById<SwitchCompat>(R.id.swVibrate).isChecked)
        editor.findViewById<View>(R.id.bConfirm).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(app.alarms[0].vibrate)
    }

    @Test
    fun volumeAndVibrateAreEdited() {
        val editor = open(0)
        // Progress 40 is stored as volume 0.4. The assertion expects progress divided by 100,
        // within 0.001.
        editor.findViewById<TickSeekBar>(R.id.sbAlarmVolume).progress = 40
        editor.findViewById<SwitchCompat>(R.id.swVibrate).isChecked = false
        editor.findViewById<View>(R.id.bConfirm).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(0.4f, app.alarms[0].volume, 0.001f)
        assertFalse(app.alarms[0].vibrate)
    }

    @Test
    fun dateRowOpensTheCalendarAndAPastDateIsRefused() {
        val editor = open(0)
        // Day 3 is checked first so the test can see that a chosen one-time date clears repeating
        // days.
        editor.findViewById<CheckBox>(R.id.day3).isChecked = true
        editor.findViewById<View>(R.id.tvDate).performClick()
        assertEquals(CalendarActivity::class.java.name, shadowOf(editor).nextStartedActivityForResult.intent.component!!.className)

        // Two days back is refused: a toast shows and specificTime stays at 0L.
        editor.setSpecificDate(System.currentTimeMillis() - 2 * 86_400_000L, true)
        assertEquals(app.getString(R.string.choose_another_date), ShadowToast.getTextOfLatestToast())
        assertEquals(0L, editor.viewModel.specificTime)

        // 86_400_000 ms is one day, so this date is 24 hours ahead. It is accepted, and the day 3
        // box is unchecked.
        val tomorrow = System.currentTimeMillis() + 86_400_000L
        editor.setSpecificDate(tomorrow, true)
        assertTrue(editor.viewModel.specificTime > System.currentTimeMillis())
        assertFalse(editor.findViewById<CheckBox>(R.id.day3).isChecked)
        editor.findViewById<View>(R.id.bConfirm).performClick()
        ShadowLooper.idleMainLooper()
        // After confirm, the alarm reports a specific time and its pending flag is set.
        assertTrue(app.alarms[0].hasSpecificTime())
        assertTrue(app.alarms[0].pending)
    }

    @Test
    fun calendarReturnsThePickedDay() {
        // A millisecond time goes in under specificTimeMs. Confirm must hand back a serializable
        // extra under the same key.
        val intent = Intent(app, CalendarActivity::class.java).putExtra("specificTimeMs", System.currentTimeMillis())
        val calendar = Robolectric.buildActivity(CalendarActivity::class.java, intent).setup().get()
        assertTrue(calendar.findViewById<TextView>(R.id.monthTitle).text.isNotEmpty())
        calendar.findViewById<View>(R.id.bConfirmDate).performClick()
        val result = shadowOf(calendar).resultIntent
        assertNotNull(result.getSerializableExtra("specificTimeMs"))
    }
}
