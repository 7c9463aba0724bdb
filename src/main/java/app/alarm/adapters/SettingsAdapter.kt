/*
 * Supplies the settings screen's RecyclerView with five fixed rows: subscription, a
 * personalization entry, a collapsible rate panel, contact and share. Each row's view type equals
 * its position in types. onCreateViewHolder inflates the layout for that type and checks every
 * required child view before wrapping it in a holder, and onBindViewHolder wires icons, texts and
 * click handlers. The only mutable state is selectedPosition, which toggleSelection changes and
 * onBindViewHolder reads to decide whether the rate panel is expanded. Clicks on the subscription
 * row and the review send button are passed to the two SettingsActivity references given to the
 * constructor.
 */
package app.alarm.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.alarm.support.AlarmSupportHelper
import app.anim.ExpandInterpolator
import app.data.DataHolder
import databinding.ItemSettingRateBinding
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.SettingsActivity
import com.willy.ratingbar.ScaleRatingBar
import net.cachapa.expandablelayout.ExpandableLayout

/**
 * Implements ItemActionHandler, overriding its toggleSelection and both activity properties;
 * settingsActivity and hostActivity are used by different rows below.
 */
class SettingsAdapter(
    override val settingsActivity: SettingsActivity,
    val recyclerView: RecyclerView,
    override val hostActivity: SettingsActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemActionHandler {
    /**
     * Position of the row whose expandable section is open, or RecyclerView.NO_POSITION when none
     * is; a single value means at most one row is open at a time.
     */
    var selectedPosition = RecyclerView.NO_POSITION

    /**
     * Row order of the screen: getItemViewType returns types[position] and getItemCount returns
     * its size. Each constant equals its index here (subscription 0 through share 4), so position
     * 2 yields TYPE_RATE. Reordering this array reorders the rows without changing the binding
     * code.
     */
    val types = arrayOf(TYPE_SUBSCRIPTION, TYPE_SETTING_NEXT, TYPE_RATE, TYPE_CONTACT, TYPE_SHARE)

    /**
     * Delegates to the companion's static version, which takes the adapter as an explicit
     * argument.
     */
    override fun toggleSelection(position: Int) = toggleSelection(this, position)

    override fun getItemViewType(position: Int): Int {
        return types[position]
    }

    override fun getItemCount(): Int {
        return types.size
    }

    /**
     * Each branch inflates without attaching to parent, because RecyclerView attaches the view
     * itself. It then looks up the child views the binding needs; a missing child throws
     * NullPointerException naming the resource, so a layout that lacks an ID fails here at
     * creation rather than later at bind.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_RATE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_setting_rate, parent, false)
                // missingId is advanced just before each lookup, so when the nested checks stop it
                // holds the ID of the first view not found; if etReview is absent, for example,
                // the message names etReview.
                var missingId = R.id.bRate
                val bRate: LinearLayoutCompat? = ViewBindings.findChildViewById(view, R.id.bRate)
                if (bRate != null) {
                    missingId = R.id.etReview
                    val etReview: AppCompatEditText? = ViewBindings.findChildViewById(view, R.id.etReview)
                    if (etReview != null) {
                        missingId = R.id.ibSendReview
                        val ibSendReview: ImageButton? = ViewBindings.findChildViewById(view, R.id.ibSendReview)
                        if (ibSendReview != null) {
                            missingId = R.id.rateContainer
                            val rateContainer: ExpandableLayout? =
                                ViewBindings.findChildViewById(view, R.id.rateContainer)
                            if (rateContainer != null) {
                                missingId = R.id.ratingBar
                                val ratingBar: ScaleRatingBar? = ViewBindings.findChildViewById(view, R.id.ratingBar)
                                if (ratingBar != null) {
                                    return RateViewHolder(
                                        this,
                                        ItemSettingRateBinding(
                                            view as LinearLayout,
                                            bRate,
                                            etReview,
                                            ibSendReview,
                                            rateContainer,
                                            ratingBar,
                                            5
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            }

            // The subscription row only checks that tvSetting exists; the root ConstraintLayout is
            // what onBindViewHolder later makes clickable.
            TYPE_SUBSCRIPTION -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_setting_subscription, parent, false)
                if (ViewBindings.findChildViewById<TextView>(view, R.id.tvSetting) == null) {
                    throw NullPointerException(
                        "Missing required view with ID: " + view.resources.getResourceName(R.id.tvSetting)
                    )
                }
                SubscriptionViewHolder(
                    this,
                    AlarmSupportHelper(view as ConstraintLayout, 20)
                )
            }

            else -> {
                // Reached by TYPE_SETTING_NEXT, TYPE_CONTACT and TYPE_SHARE, which differ only in
                // the icon, label and click code that onBindViewHolder puts into the same views.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_setting, parent, false)
                // Starts as tvSetting and is switched to ivSetting only when ivSetting is missing,
                // so the error names whichever lookup failed first.
                var missingId = R.id.tvSetting
                val ivSetting: ImageView? = ViewBindings.findChildViewById(view, R.id.ivSetting)
                if (ivSetting != null) {
                    val tvSetting: TextView? = ViewBindings.findChildViewById(view, R.id.tvSetting)
                    if (tvSetting != null) {
                        return SettingsViewHolder(
                            this,
                            DataHolder(view as FrameLayout, ivSetting, tvSetting, 6)
                        )
                    }
                } else {
                    missingId = R.id.ivSetting
                }
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            }
        }
    }

    /**
     * Dispatches on the row's type. Each cast matches the holder class that onCreateViewHolder
     * creates for that type, so a mismatch between the two methods would surface as a
     * ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_SUBSCRIPTION -> {
                ((holder as SubscriptionViewHolder).binding.delegate as ConstraintLayout).setOnClickListener {
                    hostActivity.showSubscriptionDialog()
                }
            }

            // Icon, label and click target are set on every bind. NavItemClickListener receives
            // the holder and a per-row code that tells the rows apart: 2 here, 0 for contact and 1
            // for share.
            TYPE_SETTING_NEXT -> {
                val nextViewHolder = holder as SettingsViewHolder
                (nextViewHolder.binding.target as ImageView).setImageResource(R.drawable.cogwheel)
                (nextViewHolder.binding.extras as TextView).setText(R.string.personalization)
                (nextViewHolder.binding.source as FrameLayout).setOnClickListener(
                    NavItemClickListener(this, nextViewHolder, 2)
                )
            }

            TYPE_RATE -> {
                val rateViewHolder = holder as RateViewHolder
                rateViewHolder.binding.bRate.setOnClickListener(rateViewHolder)
                // Recomputed from selectedPosition on each bind, so the panel follows
                // toggleSelection once the row is notified. setExpanded with animate false makes a
                // rebound or recycled row snap to the right state instead of animating.
                val expanded = rateViewHolder.bindingAdapterPosition == selectedPosition
                (rateViewHolder.binding.rateContainer as ExpandableLayout).setOnExpansionUpdateListener(rateViewHolder)
                (rateViewHolder.binding.rateContainer as ExpandableLayout).setInterpolator(ExpandInterpolator())
                (rateViewHolder.binding.rateContainer as ExpandableLayout).setExpanded(expanded, false)

                // The review field is hidden again on every bind, so a recycled rate row does not
                // keep a field that was shown earlier.
                rateViewHolder.binding.etReview.visibility = View.GONE
                // Sending the review goes through the holder together with settingsActivity, while
                // a rating change only passes the new star value to onRate.
                rateViewHolder.binding.ibSendReview.setOnClickListener {
                    rateViewHolder.onSendReview(settingsActivity)
                }
                (rateViewHolder.binding.ratingBar as ScaleRatingBar).setOnRatingChangeListener { _, rating, _ ->
                    rateViewHolder.onRate(rating)
                }
            }

            TYPE_CONTACT -> {
                val contactViewHolder = holder as SettingsViewHolder
                (contactViewHolder.binding.target as ImageView).setImageResource(R.drawable.ic_mail)
                (contactViewHolder.binding.extras as TextView).setText(R.string.contact)
                (contactViewHolder.binding.source as FrameLayout).setOnClickListener(
                    NavItemClickListener(this, contactViewHolder, 0)
                )
            }

            TYPE_SHARE -> {
                val shareViewHolder = holder as SettingsViewHolder
                (shareViewHolder.binding.target as ImageView).setImageResource(R.drawable.ic_share)
                (shareViewHolder.binding.extras as TextView).setText(R.string.share)
                (shareViewHolder.binding.source as FrameLayout).setOnClickListener(
                    NavItemClickListener(this, shareViewHolder, 1)
                )
            }
        }
    }

    companion object {
        const val TYPE_SETTING_NEXT = 1
        private const val TYPE_RATE = 2
        private const val TYPE_CONTACT = 3
        private const val TYPE_SHARE = 4
        private const val TYPE_SUBSCRIPTION = 0

        /**
         * JvmStatic exposes this as a static method on the adapter class for Java callers.
         */
        @JvmStatic
        fun toggleSelection(adapter: SettingsAdapter, position: Int) {
            // Tapping the open row again closes it: the selection is cleared and only that row is
            // rebound. With selectedPosition 2, toggleSelection(2) leaves NO_POSITION and row 2
            // binds collapsed.
            if (position == adapter.selectedPosition) {
                adapter.selectedPosition = RecyclerView.NO_POSITION
                adapter.notifyItemChanged(position)
                return
            }

            // Otherwise both the previously open row and the new one are rebound. Rebinding
            // happens on a later layout pass, so assigning selectedPosition after the notify calls
            // still lets onBindViewHolder see the new value. Starting from NO_POSITION,
            // toggleSelection(2) ends with selectedPosition 2 and row 2 bound expanded.
            adapter.notifyItemChanged(adapter.selectedPosition)
            adapter.notifyItemChanged(position)
            adapter.selectedPosition = position
        }
    }
}
