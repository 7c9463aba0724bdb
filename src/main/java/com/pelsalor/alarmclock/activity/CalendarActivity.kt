package com.pelsalor.alarmclock.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.alarm.ui.BaseThemedActivity
import app.alarm.ui.CalendarClickListener
import app.alarm.ui.DispatchFunction
import com.kizitonwose.calendarview.CalendarView
import com.pelsalor.alarmclock.R
import databinding.ActivityCalendarBinding
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.util.Locale

/**
 * Picks the date of a one-time alarm (extra specificTimeMs): days from today to a year ahead.
 * Confirm returns the day as a LocalDate under specificTimeMs, with removeAfterRing.
 */
class CalendarActivity : BaseThemedActivity() {
    lateinit var binding: ActivityCalendarBinding
    val dateFormat = SimpleDateFormat("LLLL", Locale.getDefault())

    /** The last month that can be shown, and the first. */
    var displayedMonth: YearMonth? = null
    var selectedMonth: YearMonth? = null
    var selectedDate: LocalDate? = null
    var removeAfterRing = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        binding = ActivityCalendarBinding(
            findViewById(R.id.calendarRoot), findViewById(R.id.monthTitle), findViewById(R.id.calendarView),
            findViewById(R.id.nextMonthButton), findViewById(R.id.previousMonthButton)
        )
        removeAfterRing = intent.getBooleanExtra("removeAfterRing", true)
        val today = LocalDate.now()
        val asked = Instant.ofEpochMilli(intent.getLongExtra("specificTimeMs", System.currentTimeMillis()))
            .atZone(ZoneId.systemDefault()).toLocalDate()
        selectedDate = if (asked.isBefore(today)) null else asked
        selectedMonth = YearMonth.from(today)
        displayedMonth = selectedMonth!!.plusMonths(12)
        val calendar: CalendarView = binding.calendarView
        calendar.dayBinder = { view, day ->
            val selectable = !day.isBefore(today) && !YearMonth.from(day).isAfter(displayedMonth)
            view.alpha = if (selectable) 1f else 0.3f
            view.setBackgroundColor(if (day == selectedDate) getColor(R.color.accent) else Color.TRANSPARENT)
            if (selectable) view.setOnClickListener {
                selectedDate = day
                calendar.notifyCalendarChanged()
            }
        }
        calendar.monthScrollListener = { month -> DispatchFunction(this, 1).invoke(month) }
        calendar.scrollToMonth(YearMonth.from(selectedDate ?: today))
        findViewById<View>(R.id.bBack).setOnClickListener(CalendarClickListener(this, 0))
        findViewById<View>(R.id.bConfirmDate).setOnClickListener(CalendarClickListener(this, 1))
        binding.previousMonthButton.setOnClickListener(CalendarClickListener(this, 2))
        binding.nextMonthButton.setOnClickListener(CalendarClickListener(this, 3))
    }
}
