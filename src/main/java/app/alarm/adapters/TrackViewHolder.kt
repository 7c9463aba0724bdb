package app.alarm.adapters

import androidx.recyclerview.widget.RecyclerView
import databinding.ItemSleepTrackBinding

/** One track row of SleepTrackAdapter. */
class TrackViewHolder(val adapter: SleepTrackAdapter, val binding: ItemSleepTrackBinding) : RecyclerView.ViewHolder(binding.root)
