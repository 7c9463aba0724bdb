/*
 * Scrolls the sleep-timer category grid so its first item sits offset pixels from the top, and
 * does nothing if the layout manager is not a GridLayoutManager.
 */
package app.alarm.ui

import androidx.recyclerview.widget.GridLayoutManager
import com.pelsalor.alarmclock.activity.SleepTimerActivity

class ScrollToOffsetRunnable(private val activity: SleepTimerActivity, private val offset: Int): Runnable {
    override fun run() {
        val binding = activity.binding
        (binding.rvCategories.layoutManager as? GridLayoutManager)
                ?.scrollToPositionWithOffset(0, offset)
    }
}
