/*
 * Handles calendar screen clicks by the action code fixed at construction: 0 goes back, 1 returns
 * the picked date as the activity result and then goes back, 2 scrolls one month back, and any
 * other value scrolls one month forward.
 */
package app.alarm.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import com.pelsalor.alarmclock.activity.CalendarActivity

class CalendarClickListener(
	val activity: CalendarActivity,
	val action: Int,
) : View.OnClickListener {
	override fun onClick(v: View) {
		when (action) {

			0 -> {
				activity.onBackPressed()
			}

			1 -> {
				val specificTime = activity.selectedDate
				// With no date selected, no result is set here, but the screen still closes.
				specificTime?.let {
					val intent = Intent().apply {
						putExtra("specificTimeMs", it)
						putExtra("removeAfterRing", activity.removeAfterRing)
					}
					activity.setResult(Activity.RESULT_OK, intent)
				}
				activity.onBackPressed()
			}

			2 -> {
				val firstVisibleMonth = activity.binding.calendarView.findFirstVisibleMonth()
				// Nothing scrolls while no month is visible.
				if (firstVisibleMonth != null) {
					activity.binding.calendarView.scrollToMonth(
						firstVisibleMonth.yearMonth.minusMonths(1))
				}
			}

			else -> {
				val firstVisibleMonth = activity.binding.calendarView.findFirstVisibleMonth()
				if (firstVisibleMonth != null) {
					activity.binding.calendarView.scrollToMonth(
						firstVisibleMonth.yearMonth.plusMonths(1))
				}
			}
		}
	}
}
