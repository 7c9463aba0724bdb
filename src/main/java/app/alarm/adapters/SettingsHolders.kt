package app.alarm.adapters

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.alarm.support.AlarmSupportHelper
import app.data.DataHolder
import app.util.AppUtils
import databinding.ItemSettingRateBinding
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.SettingsActivity
import com.willy.ratingbar.ScaleRatingBar
import kotlinx.coroutines.launch
import net.cachapa.expandablelayout.ExpandableLayout

/** What a settings row's click asks of the list. */
interface ItemActionHandler {
    val settingsActivity: SettingsActivity
    val hostActivity: SettingsActivity
    fun toggleSelection(position: Int)
}

/** A settings row that opens something. */
abstract class ItemHolder(view: View) : RecyclerView.ViewHolder(view)

/** The row whose rating bar pulses. */
interface RatingHost {
    val binding: ItemSettingRateBinding
}

class SettingsViewHolder(val adapter: SettingsAdapter, val binding: DataHolder) : ItemHolder(binding.root)

class SubscriptionViewHolder(val adapter: SettingsAdapter, val binding: AlarmSupportHelper) : RecyclerView.ViewHolder(binding.root)

/**
 * The rate row: it expands to the stars and a review. Above 3 stars the first press of send opens
 * the store page; 3 or fewer reveal the review field, and a second press mails the review.
 */
class RateViewHolder(val adapter: SettingsAdapter, override val binding: ItemSettingRateBinding) :
    RecyclerView.ViewHolder(binding.root), View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener, RatingHost {

    override fun onClick(v: View?) = adapter.toggleSelection(bindingAdapterPosition)

    override fun onExpansionUpdate(expansionFraction: Float, state: Int) {
        if (state == ExpandableLayout.State.EXPANDING) adapter.recyclerView.smoothScrollToPosition(bindingAdapterPosition)
    }

    fun onRate(rating: Float) {
        adapter.settingsActivity.lifecycleScope.launch { animateRatingPulse(this@RateViewHolder) }
    }

    fun onSendReview(activity: SettingsActivity) {
        val review = binding.etReview as EditText
        if (review.visibility == View.GONE) {
            if ((binding.ratingBar as ScaleRatingBar).rating > 3) {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
                } catch (e: ActivityNotFoundException) {
                    AppUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=${activity.packageName}")
                }
            } else {
                review.visibility = View.VISIBLE
            }
            return
        }
        val text = review.text?.toString().orEmpty()
        if (text.isBlank()) {
            Toast.makeText(activity, R.string.review_empty, Toast.LENGTH_SHORT).show()
            return
        }
        AppUtils.sendReviewEmail(activity, text)
    }
}
