package app.alarm.adapters

import androidx.recyclerview.widget.RecyclerView
import databinding.ItemThemeBinding
import databinding.ItemThemeBgBinding

/** A theme tile of ThemeAdapter. */
class ThemeViewHolder(val adapter: ThemeAdapter, val binding: ItemThemeBinding) : RecyclerView.ViewHolder(binding.root)

/** A background tile of BgPickerAdapter. */
class BgViewHolder(val adapter: BgPickerAdapter, val binding: ItemThemeBgBinding) : RecyclerView.ViewHolder(binding.root)
