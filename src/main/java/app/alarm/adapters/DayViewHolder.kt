package app.alarm.adapters

import androidx.recyclerview.widget.RecyclerView
import databinding.BindingRow

/** One week-day chip of WeekDayAdapter. */
class DayViewHolder(val binding: BindingRow) : RecyclerView.ViewHolder(binding.root)
