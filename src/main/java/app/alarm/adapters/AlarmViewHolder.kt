package app.alarm.adapters

import androidx.recyclerview.widget.RecyclerView
import databinding.AlarmItemBinding

/** One alarm row of AlarmAdapter. */
class AlarmViewHolder(val adapter: AlarmAdapter, val binding: AlarmItemBinding) : RecyclerView.ViewHolder(binding.root)
