package app.alarm.dialog

import android.content.DialogInterface

/** Kind 0 opens the exact-alarm settings; kind 1 goes on without them, with inexact alarms. */
class ExactAlarmDialogClickListener(private val dialog: ExactAlarmPermissionDialog, private val kind: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(d: DialogInterface, which: Int) {
        val flow = dialog.listener?.permissions ?: return
        if (kind == 0) flow.openExactAlarmSettings() else flow.activity.handleState()
    }
}
