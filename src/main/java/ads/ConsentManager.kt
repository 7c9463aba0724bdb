package ads

import android.app.Activity
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import repository.AlarmRepository

/** The app's consent manager: the consent status is asked for once a process. */
class ConsentManager {
    /** A consent update was requested in this process. */
    @JvmField
    var updateRequested = false

    /** The consent information of the last request. */
    @JvmField
    var consentInformation: ConsentInformation? = null

    /**
     * Ads are personalized only when no consent is required. When it is, the consent form shows,
     * and its answer decides.
     */
    fun handleConsent(activity: Activity, consentRequired: Boolean) {
        val helper = AlarmRepository.helper()
        helper.setStringPref("consent_status", if (consentRequired) "non_personalized" else "personalized")
        if (!consentRequired) return
        UserMessagingPlatform.loadConsentForm(activity, { form ->
            form.show(activity) { consented ->
                helper.setStringPref("consent_status", if (consented) "personalized" else "non_personalized")
                helper.setBooleanPref("ads_consent_given", consented)
            }
        }, { })
    }
}
