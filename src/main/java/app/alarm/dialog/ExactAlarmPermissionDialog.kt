/*
 * Builds a Material alert dialog that explains the exact-alarm permission. Its positive and
 * negative buttons both go through ExactAlarmDialogClickListener with this fragment, told apart by
 * codes 0 and 1. The permission holder reference is dropped in onDestroyView.
 */
package app.alarm.dialog

import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.pelsalor.alarmclock.R

import app.alarm.ui.PermissionHolder

class ExactAlarmPermissionDialog : DialogFragment() {
    var listener: PermissionHolder? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.exact_alarm_permission_title)
            .setMessage(R.string.exact_alarm_permission_rationale)
            .setPositiveButton(R.string.go_to_settings, ExactAlarmDialogClickListener(this, 0))
            .setNegativeButton(R.string.cancel, ExactAlarmDialogClickListener(this, 1))
            .create()

    override fun onDestroyView() {
        super.onDestroyView()
        listener = null
    }
}
