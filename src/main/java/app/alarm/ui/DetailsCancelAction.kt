package app.alarm.ui

import android.app.Activity
import com.pelsalor.alarmclock.activity.DetailsActivity
import com.pelsalor.alarmclock.app.AlarmApp
import app.alarm.AlarmDeleteJob
import repository.AlarmRepository

class DetailsCancelAction(
    val activity: DetailsActivity
) {

    suspend operator fun invoke() {
        AlarmApp.Companion
        // Nothing is saved on cancel: the edits are dropped, and a new alarm is removed again.
        if (activity.isNew) {
            AlarmDeleteJob(activity.currentAlarm(), activity, AlarmRepository.app()).invoke()
        }
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
    }
}
