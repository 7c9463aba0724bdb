// Stand-in for the consent information of Google's User Messaging Platform, which the registry
// does not serve. A consent update answers with the status that the system property
// "alarmclock.consent.status" gives (0 unknown, 1 not required, 2 required, 3 obtained; default 1).
package app.consent

import android.content.Context
import android.content.SharedPreferences
import consent.ConsentComponent
import java.util.concurrent.atomic.AtomicReference

class ConsentState internal constructor(context: Context, @JvmField val component: ConsentComponent) {
    @JvmField
    val lock = Any()

    @JvmField
    var updateRequested = false

    @JvmField
    var ready = false

    @JvmField
    val store = Store(context.getSharedPreferences("consent_store", Context.MODE_PRIVATE))

    @JvmField
    val formSource = FormSource()

    fun getConsentStatus(): Int = if (ready) store.prefs.getInt("consent_status", 0) else 0

    class Store(@JvmField val prefs: SharedPreferences)

    /** The consent form, once one is available for the user. */
    class FormSource {
        @JvmField
        val formRef = AtomicReference<Any?>()
    }
}
