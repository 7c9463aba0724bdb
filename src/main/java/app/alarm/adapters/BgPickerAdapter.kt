/*
 * Shows the background choices for one theme as tiles and marks the chosen one. Rows come from
 * BgOption.options. Each bind paints the option's cover for the given theme and shows the
 * selection border only at selectedPosition. The BgUser tile also gets an add icon and a delete
 * button, and the button appears only once the repository holds a non-empty background path for
 * the theme. Clicks go to OptionClickListener and ButtonClickListener, which both receive this
 * adapter and so can reach selectedPosition and the theme. onCreateViewHolder checks that the
 * inflated layout has every required child before it builds the binding.
 */
package app.alarm.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.alarm.BgOption
import app.alarm.Theme
import app.alarm.ui.OptionClickListener
import app.alarm.ui.ButtonClickListener
import com.google.android.material.imageview.ShapeableImageView
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.SelectBgActivity
import repository.AlarmRepository
import databinding.ItemThemeBgBinding

class BgPickerAdapter(
    context: SelectBgActivity,
    val theme: Theme,
    val activity: SelectBgActivity
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built once from the constructor context and reused for every inflate in onCreateViewHolder.
     */
    val inflater: LayoutInflater = LayoutInflater.from(context)
    val bgOptions = BgOption.options
    /**
     * Starts at the theme's stored background index; a new value only shows on rows after they are
     * rebound.
     */
    var selectedPosition = theme.getBgIndex()

    override fun getItemCount() = bgOptions.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BgViewHolder).apply {
            // bindingAdapterPosition is the holder's position in this adapter; it drives both the
            // option lookup and the selection test below.
            val bg = adapter.bgOptions[bindingAdapterPosition]

            (binding.ivCover as ShapeableImageView).setImageURI(bg.getUri(adapter.theme))

            // INVISIBLE rather than GONE keeps the border's space in the layout, so selecting a
            // tile does not shift its contents.
            binding.ivSelectedBorder.visibility =
                if (adapter.selectedPosition != bindingAdapterPosition) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }

            // Only the user-picked option offers adding; its delete button stays hidden while the
            // stored path is null or empty.
            if (bg == BgOption.BgUser) {
                binding.ivAddBg.visibility = View.VISIBLE

                (binding.ibDeleteUserPickedBg as ImageButton).apply {
                    visibility = if (AlarmRepository.helper().getThemeBackground(adapter.theme).path.isNullOrEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
            } else {
                // Both views are hidden explicitly because holders are recycled, and a holder that
                // last showed BgUser would otherwise keep them visible.
                binding.ivAddBg.visibility = View.GONE
                binding.ibDeleteUserPickedBg.visibility = View.GONE
            }

            binding.ivPremium.visibility = if (bg.isPremium) View.VISIBLE else View.GONE

            // Listeners are set on every bind, replacing whatever a recycled view carried from its
            // previous option.
            itemView.setOnClickListener(OptionClickListener(adapter, this, bg, 2))

            // Attached on every row, but the button is GONE outside the BgUser tile, so it can
            // only be clicked there.
            binding.ibDeleteUserPickedBg.setOnClickListener(ButtonClickListener(adapter, 8))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_theme_bg, parent, false)
        // missingId is advanced before each lookup, so when a lookup returns null the throw below
        // names exactly that view. The four guidelines are only checked for presence and are not
        // passed to the binding.
        var missingId = R.id.glBottom
        if (ViewBindings.findChildViewById<Guideline>(view, R.id.glBottom) != null) {
            missingId = R.id.glLeft
            if (ViewBindings.findChildViewById<Guideline>(view, R.id.glLeft) != null) {
                missingId = R.id.glRight
                if (ViewBindings.findChildViewById<Guideline>(view, R.id.glRight) != null) {
                    missingId = R.id.glTop
                    if (ViewBindings.findChildViewById<Guideline>(view, R.id.glTop) != null) {
                        missingId = R.id.ibDeleteUserPickedBg
                        val ibDeleteUserPickedBg =
                            ViewBindings.findChildViewById<ImageButton>(view, R.id.ibDeleteUserPickedBg)
                        if (ibDeleteUserPickedBg != null) {
                            missingId = R.id.ivAddBg
                            val ivAddBg = ViewBindings.findChildViewById<ImageView>(view, R.id.ivAddBg)
                            if (ivAddBg != null) {
                                missingId = R.id.ivCover
                                val ivCover = ViewBindings.findChildViewById<ShapeableImageView>(view, R.id.ivCover)
                                if (ivCover != null) {
                                    missingId = R.id.ivPremium
                                    val ivPremium = ViewBindings.findChildViewById<ImageView>(view, R.id.ivPremium)
                                    if (ivPremium != null) {
                                        missingId = R.id.ivSelectedBorder
                                        val ivSelectedBorder =
                                            ViewBindings.findChildViewById<ImageView>(view, R.id.ivSelectedBorder)
                                        if (ivSelectedBorder != null) {
                                            return BgViewHolder(
                                                this,
                                                ItemThemeBgBinding(
                                                    view as ConstraintLayout,
                                                    ibDeleteUserPickedBg,
                                                    ivAddBg,
                                                    ivCover,
                                                    ivPremium,
                                                    ivSelectedBorder,
                                                    6
                                                )
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested lookups returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
