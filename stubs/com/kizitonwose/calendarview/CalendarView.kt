// Replacement for the kizitonwose CalendarView 1.x, which the registry does not serve: a
// RecyclerView of months that knows which month it shows. b() is findFirstVisibleMonth and
// g(month) scrollToMonth, as the app's code names them.
package com.kizitonwose.calendarview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.kizitonwose.calendarview.model.CalendarMonth
import java.time.YearMonth

class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private var visibleMonth: CalendarMonth? = null

    fun b(): CalendarMonth? = visibleMonth

    fun g(month: YearMonth) {
        visibleMonth = CalendarMonth(month)
    }
}
