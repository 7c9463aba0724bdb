package com.pelsalor.alarmclock.activity

import app.alarm.ui.BaseThemedActivity
import databinding.ActivityCalendarBinding
import java.text.SimpleDateFormat
import java.time.YearMonth
import java.util.Locale

/** Picks the date of a one-time alarm. */
class CalendarActivity : BaseThemedActivity() {
    lateinit var binding: ActivityCalendarBinding
    val dateFormat = SimpleDateFormat("LLLL", Locale.getDefault())

    /** The last month that can be shown, and the first. */
    var displayedMonth: YearMonth? = null
    var selectedMonth: YearMonth? = null
}
