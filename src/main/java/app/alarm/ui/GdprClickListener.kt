package app.alarm.ui

import android.app.Activity
import android.view.View
import repository.AlarmRepository

/** The consent screen's answer: kind 0 consents to personalized ads, kind 1 declines. */
class GdprClickListener(private val kind: Int, private val activity: Activity) : View.OnClickListener {
    override fun onClick(view: View) {
        val helper = AlarmRepository.helper()
        helper.setStringPref("consent_status", if (kind == 0) "personalized" else "non_personalized")
        helper.setBooleanPref("ads_consent_given", kind == 0)
        activity.finish()
    }
}
