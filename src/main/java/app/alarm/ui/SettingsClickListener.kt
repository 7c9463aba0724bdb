/*
 * Handles two settings screen clicks by action code: 0 opens the privacy link, and any other value
 * adds one to the settings-opened counter in the shared preferences before closing the screen.
 */
package app.alarm.ui

import android.content.SharedPreferences
import android.view.View
import repository.AlarmRepository
import app.util.AppUtils
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.SettingsActivity

class SettingsClickListener(
	val activity: SettingsActivity,
	val action: Int,
) : View.OnClickListener {
	override fun onClick(view: View) {
		when (action) {
			0 -> {
				AppUtils.openUrl(activity, activity.getString(R.string.privacyUrl))
			}
			else -> {
				val prefs = AlarmRepository.helper()
				// A missing counter reads as 0, so the first close stores 1.
				prefs.setIntPref("SETTINGS_OPENED_COUNTER", (prefs.sharedPreferences as SharedPreferences).getInt("SETTINGS_OPENED_COUNTER", 0) + 1)
				activity.finish()
			}
		}
	}
}
