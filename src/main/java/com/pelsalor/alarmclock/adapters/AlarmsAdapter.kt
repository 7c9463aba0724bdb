/*
 * Shows the app's alarms in a RecyclerView, kept in a SortedList that is loaded from AlarmApp's
 * allAlarms when the adapter is built and again on refresh. Each bound row shows the alarm time,
 * its day string, an optional label with a divider, and an enable switch. Row clicks and switch
 * changes go to the host through Callback. Turning the switch calls AlarmData.setEnabled with the
 * system AlarmManager and then moves the row, because the enabled flag is part of the sort order.
 */
package com.pelsalor.alarmclock.adapters

import android.app.AlarmManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback

import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.app.AlarmApp
import com.pelsalor.alarmclock.data.AlarmData

import java.text.DateFormatSymbols
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MINUTE

class AlarmsAdapter(val context: Context, val callback: Callback) : RecyclerView.Adapter<RowHolder>() {

    /**
     * The host receives the tapped alarm, a notice after every toggle, and the next trigger time
     * in epoch millis after an alarm is enabled.
     */
    interface Callback {
        fun onItemClick(alarm: AlarmData)
        fun onAlarmToggle()
        fun onAlarmSet(timeInMillis: Long)
    }

    private val symbols = DateFormatSymbols();

    /**
     * This manager is passed to AlarmData.setEnabled when a switch flips.
     */
    private val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    /**
     * The callback is tied to this adapter, so each add, clear or reposition in the list sends the
     * matching item notification to the RecyclerView.
     */
    private val alarms = SortedList(AlarmData::class.java, object : SortedListAdapterCallback<AlarmData>(this) {
        // Enabled alarms come first, then each group is ordered by time of day.
        override fun compare(t0: AlarmData, t1: AlarmData): Int {
            val time0 = t0.time
            var result: Int
            if(t0.isEnabled) {
                if(!t1.isEnabled) {
                    result = -1
                }
                else {
                    // Both alarms are in the same group, so hour and then minute decide. For
                    // enabled alarms at 07:30 and 07:15, the hours are equal and 30 - 15 = 15 is
                    // positive, so 07:15 sorts first. The same hour and minute gives 0.
                    var i0 = time0[HOUR_OF_DAY]
                    var i1 = t1.time[HOUR_OF_DAY]
                    result = when {
                        i0 < i1 -> -1
                        i0 > i1 -> 1
                        else -> {
                            i0 = time0[MINUTE]
                            i1 = t1.time[MINUTE]
                            i0 - i1
                        }
                    }
                }
            }
            else {
                if(t1.isEnabled) {
                    result = 1
                }
                else {
                    var i0 = time0[HOUR_OF_DAY]
                    var i1 = t1.time[HOUR_OF_DAY]
                    result = when {
                        i0 < i1 -> -1
                        i0 > i1 -> 1
                        else -> {
                            i0 = time0[MINUTE]
                            i1 = t1.time[MINUTE]
                            i0 - i1
                        }
                   }
                }
            }
            return result
        }

        // Only id, enabled flag, hour and minute count toward a content change; other fields of
        // AlarmData are not compared.
        override fun areContentsTheSame(oldItem: AlarmData, newItem: AlarmData): Boolean {
            return oldItem.id == newItem.id &&
                    oldItem.isEnabled == newItem.isEnabled &&
                    oldItem.time[HOUR_OF_DAY] == newItem.time[HOUR_OF_DAY] &&
                    oldItem.time[MINUTE] == newItem.time[MINUTE]
        }

        // Identity is the id alone, so an edited alarm with the same id counts as the same row.
        override fun areItemsTheSame(item1: AlarmData, item2: AlarmData): Boolean {
            return item1.id == item2.id
        }

    })

    /**
     * Each add places the alarm at its sorted position, so the source order does not matter.
     */
    init {
        val list = AlarmApp.instance!!.allAlarms
        for (i in list.indices) {
            alarms.add(list[i])
        }
    }

    override fun getItemCount(): Int {
        return alarms.size()
    }

    /**
     * The position is an index into the sorted order, not into AlarmApp's list.
     */
    fun getAlarm(position: Int): AlarmData {
        return alarms[position]
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val alarm = getAlarm(position)
        holder.itemView.setOnClickListener {
            callback.onItemClick(alarm)
        }
        holder.digitalClock.isLive = false
        holder.digitalClock.updateTime(alarm.time)
        val daysOfWeekStr = alarm.getDaysString()
        holder.daysOfWeek.text = daysOfWeekStr

        // Show the label only when the alarm has a name.
        val labelText: String = alarm.name
        if (labelText.isNotEmpty()) {
            holder.label.text = labelText
            holder.label.visibility = View.VISIBLE
        } else {
            holder.label.visibility = View.GONE
        }
        // The divider appears only when both a label and a day string are present.
        if(labelText.isNotEmpty() && daysOfWeekStr.isNotEmpty()) {
            holder.divider.visibility = View.VISIBLE
        }
        else {
            holder.divider.visibility = View.GONE
        }

        // Detach the old listener so updating the switch does not trigger it
        holder.enable.setOnCheckedChangeListener(null)

        // Set the "enabled" switch
        holder.enable.isChecked = alarm.isEnabled
        holder.enable.setOnCheckedChangeListener { button: CompoundButton?, b: Boolean ->
            // Without a position (a pending layout or removal) there is no row to look up.
            val index = holder.adapterPosition
            if(index == RecyclerView.NO_POSITION) return@setOnCheckedChangeListener
            // The alarm is looked up by the current position rather than the one captured at bind
            // time, because rows move after every toggle.
            val alarm = getAlarm(index)
            alarm.setEnabled(context, alarmManager, b)
            // Disabling an alarm moves it below every enabled alarm, and enabling it moves it back
            // among them by time.
            alarms.recalculatePositionOfItemAt(index)
            callback.onAlarmToggle()
            if (b) {
                // getNext may return null, and then onAlarmSet is not called.
                val time = alarm.getNext()
                time?.let {
                    callback.onAlarmSet(time.getTimeInMillis())
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val flaky = LayoutInflater.from(parent.context).inflate(R.layout.item_alarm, parent, false)
        // RowHolder is abstract, so an anonymous subclass is made here.
        return object : RowHolder(flaky) {}
    }

    /**
     * The list is emptied and then rebuilt from the current alarms, and a full redraw follows the
     * per-item notifications.
     */
    fun refresh() {
        val list = AlarmApp.instance!!.allAlarms
        alarms.clear()
        for (alarm in list) {
            alarms.add(alarm)
        }
        notifyDataSetChanged()
    }
}
