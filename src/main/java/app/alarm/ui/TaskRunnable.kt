/*
 * Runs one of three jobs chosen by a type code, casting target to the object that job needs. Type
 * 0 updates the main screen's snooze countdown every second, 6 updates a timer service's
 * notification every second, and 12 applies the consent information. Types 0 and 6 repost this
 * same instance until their stop condition is met, and other codes do nothing.
 */
package app.alarm.ui

import android.view.View
import app.alarm.AlarmUtils
import repository.AlarmRepository
import app.util.AppUtils
import ads.ConsentUpdateListener
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.app.AlarmApp
import com.pelsalor.alarmclock.services.TimerService

class TaskRunnable(val target: Any, val type: Int) : Runnable {

	private fun checkConsent() {
		val listener = target as ConsentUpdateListener
		val consentManager = listener.consentManager
		consentManager.updateRequested = false
		// Throws if the consent information was never set.
		val consentInformation = consentManager.consentInformation!!
		if (consentInformation.isConsentFormAvailable) {
			consentManager.handleConsent(listener.activity, consentInformation.consentStatus == ConsentStatus.REQUIRED)
		}
		// Stored as true unless the status is REQUIRED, whether or not a form was shown.
		AlarmRepository.helper().setBooleanPref("ads_consent_given", consentInformation.consentStatus != ConsentStatus.REQUIRED)
	}

	override fun run() {
		when (type) {
			0 -> {
				val timer = AlarmRepository.app().findNextTimer()
				val activity = target as MainActivity
				// With no pending timer the banner is hidden and nothing reposts this runnable, so
				// the loop ends.
				if (timer == null) {
					activity.binding.activeSnoozeContainer.visibility = View.GONE
				} else {
					activity.binding.activeSnoozeContainer.visibility = View.VISIBLE
					activity.binding.bStopSnooze.text = AppUtils.formatDuration(timer.remainingMillis())
					activity.handler.postDelayed(this, 1000L)
				}
			}

			6 -> run {
				val service = target as TimerService
				// Remove any existing updates to prevent queuing
				service.handler.removeCallbacks(this)
				val app = service.applicationContext as AlarmApp
				val nextTimer = app.findNextTimer()

				// Check if the timer is still active and has time left
				if (nextTimer != null && nextTimer.remainingMillis() > 5 * 1000L) {
					val notification = service.buildNotification(nextTimer.remainingMillis())
					if (notification != null) {
						val notificationManager = AlarmUtils.getNotificationManager(service)
						notificationManager.notify(TimerService.NOTIFICATION_ID, notification)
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
