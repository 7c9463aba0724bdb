// Replacement for the kizitonwose CalendarView's month model (see com.kizitonwose.calendarview.CalendarView).
package com.kizitonwose.calendarview.model

import java.time.YearMonth

data class CalendarMonth(val yearMonth: YearMonth)
