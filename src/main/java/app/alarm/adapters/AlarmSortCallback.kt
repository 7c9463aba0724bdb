/*
 * Orders alarms for the SortedList: every enabled alarm comes before every disabled one, and
 * within each group alarms are ordered by hour and then minute of their time field. For example,
 * enabled 09:00 against disabled 06:00 gives -1. Enabled 08:05 against enabled 08:20 reaches the
 * minute branch and gives 5 - 20 = -15. The date and seconds are ignored.
 */
package app.alarm.adapters

import alarm.Alarm
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedListAdapterCallback
import java.util.Calendar

class AlarmSortCallback(adapter: RecyclerView.Adapter<*>) : SortedListAdapterCallback<Alarm>(adapter) {
    override fun compare(t0: Alarm, t1: Alarm): Int {
        val a = t0.time
        val b = t1.time
        if (t0.enabled) {
            if (!t1.enabled) return -1
            val hour: Int = a[Calendar.HOUR_OF_DAY]
            val hour2: Int = b[Calendar.HOUR_OF_DAY]
            return if (hour < hour2) {
                -1
            } else if (hour > hour2) {
                1
            } else a[Calendar.MINUTE] - b[Calendar.MINUTE]
        } else if (t1.enabled) {
            return 1
        }
        val hour: Int = a[Calendar.HOUR_OF_DAY]
        val hour2: Int = b[Calendar.HOUR_OF_DAY]
        return if (hour < hour2) {
            -1
        } else if (hour > hour2) {
            1
        } else a[Calendar.MINUTE] - b[Calendar.MINUTE]
    }

    /**
     * Only id, enabled, hour and minute count as content, so a change to any other field does not
     * make the SortedList report the row as changed.
     */
    override fun areContentsTheSame(oldItem: Alarm, newItem: Alarm): Boolean {
        return (oldItem.id == newItem.id && oldItem.enabled == newItem.enabled
                && oldItem.time[Calendar.HOUR_OF_DAY] == newItem.time[Calendar.HOUR_OF_DAY]
                && oldItem.time[Calendar.MINUTE] == newItem.time[Calendar.MINUTE])
    }

    /**
     * Identity is the id alone, so the SortedList treats two alarm objects with the same id as the
     * same row.
     */
    override fun areItemsTheSame(item1: Alarm, item2: Alarm): Boolean {
        return item1.id == item2.id
    }
}
