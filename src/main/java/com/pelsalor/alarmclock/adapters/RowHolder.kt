/*
 * Finds the views of an alarm row by id once for each holder, so that binding only sets values on
 * these fields. The class is abstract, so adapters create it through a subclass.
 */
package com.pelsalor.alarmclock.adapters

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.view.DigitalClock
import com.pelsalor.alarmclock.view.SwitchPlus

abstract class RowHolder : RecyclerView.ViewHolder {
    val digitalClock: DigitalClock
    val enable: SwitchPlus
    val daysOfWeek: TextView
    val label: TextView
    val divider: View

    constructor(v: View) : super(v) {
        digitalClock = v.findViewById<DigitalClock>(R.id.list_row_digital_clock)
        enable = v.findViewById<SwitchPlus>(R.id.list_row_on_off_switch)
        daysOfWeek = v.findViewById<TextView>(R.id.list_row_daysOfWeek)
        label = v.findViewById<TextView>(R.id.list_row_label)
        divider = v.findViewById<View>(R.id.divider)
    }
}
