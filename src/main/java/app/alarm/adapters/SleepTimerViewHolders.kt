package app.alarm.adapters

import androidx.recyclerview.widget.RecyclerView
import app.data.DataHolder
import databinding.ItemSleepCategoryBinding
import databinding.BindingRow

/** A category tile of SleepTimerAdapter. */
class CategoryViewHolder(val adapter: SleepTimerAdapter, val binding: ItemSleepCategoryBinding) : RecyclerView.ViewHolder(binding.root)

/** The AdMob ad row of SleepTimerAdapter. */
class NativeAdViewHolder(val adapter: SleepTimerAdapter, val binding: DataHolder) : RecyclerView.ViewHolder(binding.root)

/** The Yandex ad row of SleepTimerAdapter. */
class YandexAdViewHolder(val adapter: SleepTimerAdapter, val binding: BindingRow) : RecyclerView.ViewHolder(binding.root)
