// Stand-in for Google's User Messaging Platform, which the registry does not serve. A consent
// update answers with the status that the system property "alarmclock.consent.status" gives
// (0 unknown, 1 not required, 2 required, 3 obtained; default 1), and offers a form when consent
// is required.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

class FormError(val errorCode: Int, val message: String)

interface ConsentInformation {
    /** The stored status; UNKNOWN until an update has answered. */
    val consentStatus: Int

    val isConsentFormAvailable: Boolean

    fun requestConsentInfoUpdate(
        activity: Activity,
        parameters: ConsentRequestParameters,
        success: OnConsentInfoUpdateSuccessListener,
        failure: OnConsentInfoUpdateFailureListener,
    )

    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }
}

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

object UserMessagingPlatform {
    private var information: LocalConsentInformation? = null

    @JvmStatic
    @Synchronized
    fun getConsentInformation(context: Context): ConsentInformation =
        information ?: LocalConsentInformation(context.applicationContext).also { information = it }

    /** Hands over the form of the last update, or fails when that update offered none. */
    @JvmStatic
    fun loadConsentForm(context: Context, success: OnConsentFormLoadSuccessListener, failure: OnConsentFormLoadFailureListener) {
        val form = (getConsentInformation(context) as LocalConsentInformation).form
        if (form != null) success.onConsentFormLoadSuccess(form) else failure.onConsentFormLoadFailure(FormError(3, "No consent form"))
    }

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(form: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(error: FormError)
    }
}

/** The consent information, kept in the app's preferences; updates run on their own thread and answer on the main thread. */
private class LocalConsentInformation(context: Context) : ConsentInformation {
    private val prefs: SharedPreferences = context.getSharedPreferences("consent_store", Context.MODE_PRIVATE)
    private val executor = Executors.newSingleThreadExecutor()

    @Volatile
    private var ready = false

    @Volatile
    var form: ConsentForm? = null

    override val consentStatus get() = if (ready) prefs.getInt("consent_status", 0) else ConsentInformation.ConsentStatus.UNKNOWN

    override val isConsentFormAvailable get() = form != null

    override fun requestConsentInfoUpdate(
        activity: Activity,
        parameters: ConsentRequestParameters,
        success: ConsentInformation.OnConsentInfoUpdateSuccessListener,
        failure: ConsentInformation.OnConsentInfoUpdateFailureListener,
    ) = executor.execute {
        val main = Handler(Looper.getMainLooper())
        val status = System.getProperty("alarmclock.consent.status", "1").toIntOrNull()
        if (status == null) {
            main.post { failure.onConsentInfoUpdateFailure(FormError(1, "Invalid consent status")) }
            return@execute
        }
        prefs.edit().putInt("consent_status", status).commit()
        form = if (status == ConsentInformation.ConsentStatus.REQUIRED) ConsentForm(prefs) else null
        ready = true
        main.post { success.onConsentInfoUpdateSuccess() }
    }
}
