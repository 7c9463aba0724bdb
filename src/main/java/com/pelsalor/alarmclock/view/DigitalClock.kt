/*
 * Shows the hour and minutes of a held Calendar in one text view, with the AM/PM marker in a
 * second view and a spacer view that copies the marker text. The 12/24-hour choice is read from
 * the app helper at construction and again when the "is24hour" preference changes. The view
 * listens for that change only while it is attached to a window. onFinishInflate must run before
 * updateTime or setTimeCentered, because it binds the child views and sets the format and marker
 * strings.
 */
package com.pelsalor.alarmclock.view

import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateFormat
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.app.AlarmApp
import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Digital clock
 * <p>
 * Displays the time as digits with an optional AM/PM marker
 */
class DigitalClock : LinearLayout, SharedPreferences.OnSharedPreferenceChangeListener {

    private lateinit var tvTime: TextView
    private lateinit var tvAmPm: TextView
    private lateinit var tvAmPmSpace: TextView
    private lateinit var timeFormat: String
    private lateinit var amString: String
    private lateinit var pmString: String
    private var calendar: Calendar = Calendar.getInstance()
    private var is24Hour = false
    /**
     * Keeps the preference listener from being registered or unregistered twice when attach or
     * detach repeats.
     */
    private var isAttached = false
    /**
     * When true, the spacer is made INVISIBLE rather than GONE, so it keeps its width.
     */
    private var timeCentered = false

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        is24Hour = AlarmApp.helper.is24HourFormat()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        tvTime = findViewById(R.id.digital_clock_time)
        tvAmPm = findViewById(R.id.digital_clock_am_pm)
        tvAmPmSpace = findViewById(R.id.digital_clock_am_pm_space)

        // amPmStrings comes from the default locale and holds the AM marker at index 0 and the PM
        // marker at index 1.
        val amPm: Array<String> = DateFormatSymbols().amPmStrings
        amString = amPm[0]
        pmString = amPm[1]
        timeFormat = if (is24Hour) "kk:mm" else "h:mm"
        updateAmPmVisibility()
    }

    /**
     * The marker shows only for the 12-hour format, and always in the layout editor. The spacer is
     * GONE whenever the marker is.
     */
    private fun updateAmPmVisibility() = if (timeFormat == "h:mm" || isInEditMode) {
        tvAmPm.visibility = VISIBLE
        if (timeCentered) {
            tvAmPmSpace.visibility = INVISIBLE
        } else {
            tvAmPmSpace.visibility = GONE
        }
    } else {
        tvAmPm.visibility = GONE
        tvAmPmSpace.visibility = GONE
    }

    fun setCalendar(calendar: Calendar) {
        this.calendar = calendar
    }

    fun updateTime() {
        tvTime.text = DateFormat.format(timeFormat, calendar)

        // AM_PM is 0 before noon; for example, 14:30 gives 1 and so the PM string. The editor
        // preview always shows AM.
        val amPm = if (0 == calendar.get(Calendar.AM_PM) || isInEditMode) amString else pmString
        tvAmPm.text = amPm
        tvAmPmSpace.text = amPm
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isAttached) return
        isAttached = true
        AlarmApp.helper.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
        // Show the current time as soon as the view is attached
        updateTime()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isAttached) return
        isAttached = false
        AlarmApp.helper.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
        if ("is24hour" == key) {
            // Rebuilds the format, then the marker visibility, then the text, in the same order as
            // inflation followed by attach.
            is24Hour = AlarmApp.helper.is24HourFormat()
            timeFormat = if (is24Hour) "kk:mm" else "h:mm"
            updateAmPmVisibility()
            updateTime()
        }
    }

    fun setTimeCentered(timeCentered: Boolean) {
        this.timeCentered = timeCentered
        updateAmPmVisibility()
    }
}
