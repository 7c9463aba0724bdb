package app.alarm.ui2

import androidx.recyclerview.widget.RecyclerView
import rows.BindingRow

/** One week-day chip of WeekDayAdapter. */
class DayViewHolder(val binding: BindingRow) : RecyclerView.ViewHolder(binding.root)
