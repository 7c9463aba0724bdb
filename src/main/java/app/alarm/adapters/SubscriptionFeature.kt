/*
 * Holds the string resource of each premium feature line, with a fixed default list of four in
 * declared order, and the row holder that SubscriptionFeatureAdapter binds each line to.
 */
package app.alarm.adapters

import androidx.recyclerview.widget.RecyclerView
import com.pelsalor.alarmclock.R
import databinding.BindingRow

/** One line of what premium brings. */
class SubscriptionFeature(val title: Int) {
    companion object {
        val defaults = listOf(
            SubscriptionFeature(R.string.feature_no_ads),
            SubscriptionFeature(R.string.feature_ringtones),
            SubscriptionFeature(R.string.feature_sleep_music),
            SubscriptionFeature(R.string.feature_backgrounds),
        )
    }
}

/** One feature row of SubscriptionFeatureAdapter. */
class FeatureViewHolder(val adapter: SubscriptionFeatureAdapter, val binding: BindingRow) : RecyclerView.ViewHolder(binding.root)
