/*
 * Checks and requests the storage read permission listed in PERMISSIONS_STORAGE. A successful
 * check also clears the stored denied-forever flag in prefs for that permission. A request first
 * shows an explanation dialog when the system says a rationale is due, and otherwise asks
 * directly. Either way, the outcome arrives in the activity's onRequestPermissionsResult with
 * request code 1.
 */
package com.pelsalor.alarmclock.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.app.prefs

val PERMISSIONS_STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

fun hasStoragePermissions(context: Context): Boolean {
    // all stops at the first permission that is not granted, so later entries are neither checked
    // nor have their flags cleared.
    return PERMISSIONS_STORAGE.all {
        val granted = ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        if (granted) prefs.setIsPermissionDeniedForever(it, false)
        granted
    }
}

fun requestStoragePermission(activity: Activity) {
    // This is true after an earlier plain denial. It is false on the first request and after the
    // user chose not to be asked again.
    if (PERMISSIONS_STORAGE.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
        AlertDialog.Builder(activity).apply {
            setMessage(activity.getString(R.string.storage_permissions_explanation))
            setTitle(R.string.storage_permissions_title)

            setPositiveButton(R.string.ok) { dialog, which ->
                ActivityCompat.requestPermissions(activity,
                        PERMISSIONS_STORAGE, 1)
                dialog.dismiss()
            }
            // Cancel only closes the dialog, and no permission request is made.
            setNegativeButton(R.string.cancel) { dialog, which -> dialog.dismiss() }
        }.create().show()
    } else {
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,
                1)
    }
}
