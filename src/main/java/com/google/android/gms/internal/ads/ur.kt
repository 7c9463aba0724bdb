package com.google.android.gms.internal.ads

import android.app.Activity
import app.consent.ConsentState
import com.google.android.ump.ConsentForm
import repository.AlarmRepository

/** The app's consent manager: the consent status is asked for once a process. */
class ur {
    /** A consent update was requested in this process. */
    @JvmField
    var a = false

    /** The consent information of the last request. */
    @JvmField
    var c: Any? = null

    /**
     * Ads are personalized only when no consent is required. When it is, the consent form shows,
     * and its answer decides.
     */
    fun a(activity: Activity, consentRequired: Boolean) {
        val helper = AlarmRepository.helper()
        helper.setStringPref("consent_status", if (consentRequired) "non_personalized" else "personalized")
        if (!consentRequired) return
        ((c as ConsentState).formSource.formRef.get() as ConsentForm).show(activity) { consented ->
            helper.setStringPref("consent_status", if (consented) "personalized" else "non_personalized")
            helper.setBooleanPref("ads_consent_given", consented)
        }
    }
}
