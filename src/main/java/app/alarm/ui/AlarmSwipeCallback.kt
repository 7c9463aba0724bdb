/*
 * Deletes the alarm in the swiped row at the holder's current adapter position, whatever the swipe
 * direction, then updates the activity's countdown to match the remaining alarms.
 */
package app.alarm.ui

import androidx.recyclerview.widget.RecyclerView
import app.alarm.adapters.SwipeBasketCallback
import com.pelsalor.alarmclock.activity.MainActivity

internal class AlarmSwipeCallback(
    private val activity: MainActivity,
) : SwipeBasketCallback(activity) {

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val activity = activity
        val adapter = activity.adapter
        val position = viewHolder.bindingAdapterPosition
        adapter.deleteAlarm(position)
        activity.updateCountdown()
    }
}
