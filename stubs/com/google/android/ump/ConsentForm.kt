// Stand-in for the consent form of Google's User Messaging Platform (see app.consent.ConsentState):
// a plain dialog whose answer marks consent as obtained (status 3) and is handed to the caller.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import app.consent.ConsentState

class ConsentForm internal constructor(private val state: ConsentState) {
    fun show(activity: Activity, onDismissed: (consented: Boolean) -> Unit) {
        val answer = { consented: Boolean ->
            state.store.prefs.edit().putInt("consent_status", 3).apply()
            onDismissed(consented)
        }
        AlertDialog.Builder(activity)
            .setMessage("Consent form")
            .setPositiveButton("Consent") { _, _ -> answer(true) }
            .setNegativeButton("Do not consent") { _, _ -> answer(false) }
            .setCancelable(false)
            .show()
    }
}
