package app.alarm.ui

import android.app.Activity
import com.pelsalor.alarmclock.activity.DetailsActivity
import com.pelsalor.alarmclock.app.AlarmApp
import repository.AlarmRepository

class DetailsCancelAction(
    val activity: DetailsActivity
) {

    suspend operator fun invoke() {
        AlarmApp.Companion
        // The alarm is saved on cancel too. Only the result code differs from the confirm action.
        AlarmRepository.app().commitAlarm(
            context = activity,
            alarm = activity.buildAlarm()
        )
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
    }
}
