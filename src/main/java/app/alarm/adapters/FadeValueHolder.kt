package app.alarm.adapters

import androidx.recyclerview.widget.RecyclerView
import databinding.ItemFadeValueBinding

/** One fade step of FadeValueAdapter. */
class FadeValueHolder(val adapter: FadeValueAdapter, val binding: ItemFadeValueBinding) : RecyclerView.ViewHolder(binding.root)
