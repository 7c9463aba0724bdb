/*
 * Saves the alarm built from the screen's current inputs through the app repository, then returns
 * RESULT_OK and closes the details screen.
 */
package app.alarm.ui

import android.app.Activity
import com.pelsalor.alarmclock.activity.DetailsActivity
import com.pelsalor.alarmclock.app.AlarmApp
import repository.AlarmRepository

class DetailsConfirmAction(
    val activity: DetailsActivity
) {

    suspend operator fun invoke() {
        AlarmApp.Companion
        AlarmRepository.app().commitAlarm(
            context = activity,
            alarm = activity.buildAlarm()
        )
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
