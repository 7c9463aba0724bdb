package ads

import android.util.Log
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError

/** A failed consent update is logged, and the next start of the main screen asks again. */
class ConsentFailureListener(private val consentManager: ConsentManager) : ConsentInformation.OnConsentInfoUpdateFailureListener {
    override fun onConsentInfoUpdateFailure(error: FormError) {
        Log.w("bla", "consent update failed: ${error.message}")
        consentManager.updateRequested = false
    }
}
