package app.alarm.dialog

import com.pelsalor.alarmclock.activity.DetailsActivity

/** The snooze picker's answer: the option at index becomes the alarm's snooze length. */
class SnoozeOptionsCallback(
    private val activity: DetailsActivity,
    private val minutes: LongArray,
    private val labels: Array<String>,
) {
    fun onSelected(index: Int) {
        activity.setSnoozeMinutes(minutes[index], labels[index])
    }
}
