/*
 * Shows the saved alarms as RecyclerView rows, kept in a SortedList ordered by AlarmSortCallback,
 * which passes each insert, move and removal on to this adapter. reload copies the repository's
 * alarms into that list: it runs once at construction and again after each delete. Binding a row
 * shows the alarm's clock, weekday strip, name and enable switch. A tap stores AlarmTapped in the
 * controller activity and calls handleState, while switch toggles go to AlarmSwitchListener. The
 * switch's listener is removed before its checked state is set from the alarm, so rebinding a
 * recycled row does not fire a toggle.
 */
package app.alarm.adapters

import alarm.Alarm
import android.app.AlarmManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.recyclerview.widget.SortedList
import androidx.viewbinding.ViewBindings
import app.alarm.AlarmUtils
import app.alarm.ui.AlarmTapped
import app.alarm.ui.MainRefreshListener
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.view.DigitalClock
import com.pelsalor.alarmclock.view.SwitchPlus
import databinding.AlarmItemBinding
import kotlinx.coroutines.launch
import repository.AlarmRepository

class AlarmAdapter(
    val context: Context,
    val controller: MainRefreshListener,
) : RecyclerView.Adapter<ViewHolder>() {
    val alarmManager: AlarmManager = AlarmUtils.getAlarmManager(context)
    /**
     * Rows come only from this list, and the SortedList notifies the adapter itself, so callers
     * add or clear here instead of calling notify methods.
     */
    val alarms: SortedList<Alarm> = SortedList(Alarm::class.java, AlarmSortCallback(this))

    init {
        // Initializers run in declaration order, so alarmManager and alarms already exist when
        // this first reload fills the list.
        reload()
    }

    fun reload() {
        // Clearing first means a reload never keeps stale rows; every alarm is then re-added and
        // placed by compare.
        alarms.clear()
        for (alarm in AlarmRepository.app().alarms as ArrayList<Alarm>) {
            alarms.add(alarm)
        }
    }

    /** Swiping a row away deletes its alarm. */
    fun deleteAlarm(position: Int) {
        (context as LifecycleOwner).lifecycleScope.launch { deleteAlarmJob(this@AlarmAdapter, position) }
    }

    override fun getItemCount(): Int {
        return alarms.size()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder as AlarmViewHolder).apply {
            // The row is read from the sorted list at the holder's current binding position, and
            // the click lambda captures that Alarm object.
            val adapterPosition = bindingAdapterPosition
            val adapter = holder.adapter
            val alarm = adapter.alarms.get(adapterPosition)
            // A tap on the row opens that alarm in the editor.
            itemView.setOnClickListener {
                val activity = adapter.controller.activity
                activity.state = AlarmTapped(alarm)
                activity.handleState()
            }

            // One-off alarms with a specific date show that date and time; the others show their
            // repeating time.
            val calendar = if (alarm.hasSpecificTime()) alarm.specificTime else alarm.time

            (binding.digitalClock as DigitalClock).apply {
                setCalendar(calendar)
                updateTime()
            }

            // Alarms without weekday labels hide the strip entirely (GONE, not INVISIBLE), so the
            // row takes no space for it.
            if (alarm.getWeekDayLabels().isEmpty()) {
                binding.rvDaysOfWeek.visibility = View.GONE
            } else {
                binding.rvDaysOfWeek.visibility = View.VISIBLE
                (binding.rvDaysOfWeek as RecyclerView).adapter = WeekDayAdapter(alarm.getWeekDayLabels())
            }
            if (alarm.name.isNotEmpty()) {
                (binding.tvLabel as TextView).text = alarm.name
                binding.tvLabel.visibility = View.VISIBLE
            } else {
                binding.tvLabel.visibility = View.GONE
            }

            (binding.swEnable as SwitchPlus).setOnCheckedChangeListener(null)
            (binding.swEnable as SwitchPlus).isChecked = alarm.enabled
            (binding.swEnable as SwitchPlus).setOnCheckedChangeListener(AlarmSwitchListener(holder, adapter))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_alarm, parent, false)
        // Bind the item_alarm views, reporting the first one that is missing
        var missingId = R.id.digitalClock
        val digitalClock = ViewBindings.findChildViewById<DigitalClock>(view, R.id.digitalClock)
        if (digitalClock != null) {
            missingId = R.id.digital_clock_am_pm
            if (ViewBindings.findChildViewById<TextView>(view, R.id.digital_clock_am_pm) != null) {
                missingId = R.id.digital_clock_am_pm_space
                if (ViewBindings.findChildViewById<TextView>(view, R.id.digital_clock_am_pm_space) != null) {
                    missingId = R.id.digital_clock_time
                    if (ViewBindings.findChildViewById<TextView>(view, R.id.digital_clock_time) != null) {
                        missingId = R.id.rvDaysOfWeek
                        val rvDaysOfWeek = ViewBindings.findChildViewById<RecyclerView>(view, R.id.rvDaysOfWeek)
                        if (rvDaysOfWeek != null) {
                            missingId = R.id.swEnable
                            val swEnable = ViewBindings.findChildViewById<SwitchPlus>(view, R.id.swEnable)
                            if (swEnable != null) {
                                missingId = R.id.tvLabel
                                val tvLabel = ViewBindings.findChildViewById<TextView>(view, R.id.tvLabel)
                                if (tvLabel != null) {
                                    val binding = AlarmItemBinding(
                                        view as FrameLayout, digitalClock, rvDaysOfWeek, swEnable, tvLabel, 19
                                    )
                                    return AlarmViewHolder(this, binding)
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its resource name, so the message names the
        // missing view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }
}
