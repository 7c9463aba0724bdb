// Replacement for the kizitonwose CalendarView 1.x, which the registry does not serve: a small
// month grid (seven columns, Monday first) that shows one month at a time; dayBinder draws each
// day and monthScrollListener hears of each month shown.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarMonth
import java.time.LocalDate
import java.time.YearMonth

class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private var visibleMonth: CalendarMonth? = null
    private var days: List<LocalDate?> = emptyList()
    var dayBinder: ((TextView, LocalDate) -> Unit)? = null
    var monthScrollListener: ((CalendarMonth) -> Unit)? = null

    init {
        layoutManager = GridLayoutManager(context, 7)
        adapter = object : Adapter<ViewHolder>() {
            override fun getItemCount() = days.size
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
                object : ViewHolder(TextView(parent.context).apply {
                    gravity = Gravity.CENTER
                    minHeight = (40 * resources.displayMetrics.density).toInt()
                }) {}
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val view = holder.itemView as TextView
                val day = days[position]
                view.text = day?.dayOfMonth?.toString() ?: ""
                view.setOnClickListener(null)
                if (day != null) dayBinder?.invoke(view, day)
            }
        }
    }

    fun findFirstVisibleMonth(): CalendarMonth? = visibleMonth

    fun scrollToMonth(month: YearMonth) {
        val first = month.atDay(1)
        days = List(first.dayOfWeek.value - 1) { null } + (1..month.lengthOfMonth()).map { month.atDay(it) }
        adapter?.notifyDataSetChanged()
        CalendarMonth(month).also {
            visibleMonth = it
            monthScrollListener?.invoke(it)
        }
    }

    /** Redraws the days, after the selection changed. */
    fun notifyCalendarChanged() {
        adapter?.notifyDataSetChanged()
    }
}
