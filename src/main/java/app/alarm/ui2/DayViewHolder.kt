package app.alarm.ui2

import androidx.recyclerview.widget.RecyclerView
import databinding.BindingRow

/** One week-day chip of WeekDayAdapter. */
class DayViewHolder(val binding: BindingRow) : RecyclerView.ViewHolder(binding.root)
