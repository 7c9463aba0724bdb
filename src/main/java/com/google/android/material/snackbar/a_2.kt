package com.google.android.material.snackbar

import alarm.Alarm
import android.view.View
import app.alarm.ui.AlarmTapped
import app.alarm.ui2.AlarmAdapter

/** Kind 2: a tap on an alarm row opens that alarm in the editor. */
class a_2(private val kind: Int, private val target: Any, private val argument: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        val activity = (target as AlarmAdapter).controller.activity
        activity.state = AlarmTapped(argument as Alarm)
        activity.handleState()
    }
}
