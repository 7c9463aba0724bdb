package app.alarm.ui

import android.view.View
import app.consent.ConsentState
import app.alarm.AlarmUtils
import repository.AlarmRepository
import app.util.AppUtils
import com.google.android.gms.internal.ads.ur
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.app.AlarmApp
import com.pelsalor.alarmclock.services.TimerService

/**
 * Dispatches on type; target must be the class each branch casts it to, or the cast throws
 * ClassCastException.
 */
class TaskRunnable(val target: Any, val type: Int) : Runnable {

	private fun checkConsent() {
		val holder = target as androidx.privacysandbox.ads.adservices.java.internal.a_2
		val urObj = holder.c_2 as ur
		urObj.a = false
		if ((urObj.c as ConsentState).formSource.formRef.get() != null) {
			val consentInformation = urObj.c as ConsentState
			val ready = synchronized(consentInformation.lock) { consentInformation.ready }
			// A state that is not ready counts as status 0, so consent is required only when ready
			// and the stored status is 2 (required).
			val consentRequired = (if (!ready) 0 else consentInformation.store.prefs.getInt("consent_status", 0)) == 2
			urObj.a(holder.d as MainActivity, consentRequired)
		}
		AlarmRepository.helper().setBooleanPref("ads_consent_given", (urObj.c as ConsentState).getConsentStatus() != 2)
	}

	override fun run() {
		when (type) {
			0 -> {
				val timer = AlarmRepository.app().findNextTimer()
				val activity = target as MainActivity
				if (timer == null) {
					activity.binding.activeSnoozeContainer.visibility = View.GONE
				} else {
					activity.binding.activeSnoozeContainer.visibility = View.VISIBLE
					activity.binding.bStopSnooze.text = AppUtils.formatDuration(timer.remainingMillis())
					// Reposts every 1000 ms only while a timer exists; once it is null the loop
					// ends because nothing is reposted.
					activity.handler.postDelayed(this, 1000L)
				}
			}

			6 -> run {
				val service = target as TimerService
				// Remove any existing updates to prevent queuing
				service.handler.removeCallbacks(this)
				val app = service.applicationContext as AlarmApp
				val samariBase = app.findNextTimer()

				// Check if the timer is still active and has time left
				if (samariBase != null && samariBase.remainingMillis() > 5 * 1000L) {
					val notification = service.buildNotification(samariBase.remainingMillis())
					if (notification != null) {
						val notificationManager = AlarmUtils.getNotificationManager(service)
						// A fixed id makes each tick replace the same notification.
						notificationManager.notify(427, notification)
					}
					// Reschedule this runnable for the next second
					service.handler.postDelayed(this, 1000)
				} else {
					// Timer has finished or was stopped
					TimerService.stopForegroundCompat(service)
				}
			}

			12 -> checkConsent()
		}
	}

}
