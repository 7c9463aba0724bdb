package app.alarm.ui2

import androidx.recyclerview.widget.RecyclerView
import items.AlarmItemBinding
import widgets.BgItemBinding

/** A theme tile of ThemeAdapter. */
class ThemeViewHolder(val adapter: ThemeAdapter, val binding: AlarmItemBinding) : RecyclerView.ViewHolder(binding.root)

/** A background tile of BgPickerAdapter. */
class BgViewHolder(val adapter: BgPickerAdapter, val binding: BgItemBinding) : RecyclerView.ViewHolder(binding.root)
