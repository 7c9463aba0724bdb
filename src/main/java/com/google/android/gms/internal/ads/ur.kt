package com.google.android.gms.internal.ads

import android.app.Activity
import repository.AlarmRepository

/** The app's consent manager: the consent status is asked for once a process. */
class ur {
    /** A consent update was requested in this process. */
    @JvmField
    var a = false

    /** The consent information of the last request. */
    @JvmField
    var c: Any? = null

    /** Ads are personalized only when no consent is required. */
    fun a(activity: Activity, consentRequired: Boolean) {
        AlarmRepository.helper().setStringPref("consent_status", if (consentRequired) "non_personalized" else "personalized")
    }
}
