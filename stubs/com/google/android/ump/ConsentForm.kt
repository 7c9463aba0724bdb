// Stand-in for the consent form of Google's User Messaging Platform (see UserMessagingPlatform):
// a plain dialog whose answer marks consent as obtained (status 3) and is handed to the caller.
package com.google.android.ump

import android.app.Activity
import android.app.AlertDialog
import android.content.SharedPreferences

class ConsentForm internal constructor(private val prefs: SharedPreferences) {
    fun show(activity: Activity, onDismissed: (consented: Boolean) -> Unit) {
        val answer = { consented: Boolean ->
            prefs.edit().putInt("consent_status", ConsentInformation.ConsentStatus.OBTAINED).apply()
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
