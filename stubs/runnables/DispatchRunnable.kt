// Stand-in for the User Messaging Platform's consent update (see app.consent.ConsentState): it
// stores the configured status, marks the information ready, offers a form when consent is
// required, and answers on the main thread.
package runnables

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import consent.ConsentComponent
import params.RequestParameters

class DispatchRunnable(
    private val component: ConsentComponent,
    private val activity: Activity,
    private val parameters: RequestParameters,
    private val success: ConsentInformation.OnConsentInfoUpdateSuccessListener,
    private val failure: ConsentInformation.OnConsentInfoUpdateFailureListener,
    private val kind: Int,
    private val flag: Boolean,
) : Runnable {
    override fun run() {
        val state = component.consentInformationProvider.get()
        val main = Handler(Looper.getMainLooper())
        val status = System.getProperty("alarmclock.consent.status", "1").toIntOrNull()
        if (status == null) {
            main.post { failure.onConsentInfoUpdateFailure(FormError(1, "Invalid consent status")) }
            return
        }
        state.store.prefs.edit().putInt("consent_status", status).commit()
        state.formSource.formRef.set(if (status == 2) ConsentForm(state) else null)
        synchronized(state.lock) { state.ready = true }
        main.post { success.onConsentInfoUpdateSuccess() }
    }
}
