// Stand-in for Google's User Messaging Platform (see app.consent.ConsentState).
package com.google.android.ump

class FormError(val errorCode: Int, val message: String)

interface ConsentInformation {
    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(error: FormError)
    }
}
