/*
 * Shows every theme in Theme.themes as a tile built from the theme's currently chosen background
 * plus a preview overlay. The selected theme is marked with a border and an edit icon.
 * selectedPosition starts at the current theme's ordinal and is read on each bind. Clicks go to
 * OptionClickListener with this adapter and the tile's theme. onCreateViewHolder verifies the
 * layout's required children before it builds the binding.
 */
package app.alarm.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.alarm.BgOption
import app.alarm.Theme
import app.alarm.ui.OptionClickListener
import com.google.android.material.imageview.ShapeableImageView
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.PersonalizationActivity
import databinding.ItemThemeBinding
import repository.AlarmRepository

class ThemeAdapter(
    context: PersonalizationActivity,
    val activity: PersonalizationActivity
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val inflater: LayoutInflater = LayoutInflater.from(context)
    val themeOptions = Theme.themes
    /**
     * The enum ordinal serves as the list index, so the mark lands on the current theme only while
     * Theme.themes keeps declaration order.
     */
    var selectedPosition: Int = AlarmRepository.helper().getTheme().ordinal

    override fun getItemCount() = themeOptions.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ThemeViewHolder).apply {
            // Looked up by the holder's position in this adapter. The cover uses whichever
            // background option the theme currently has set, so each tile previews the theme as it
            // now looks.
            val theme = adapter.themeOptions[bindingAdapterPosition]

            (binding.ivCover as ShapeableImageView).setImageURI(BgOption.options[theme.getBgIndex()].getUri(theme))

            (binding.ivOverlay as ImageView).setImageResource(theme.previewRes)

            // Border and edit icon change together. Both branches set both views because recycled
            // holders keep their old visibility, and INVISIBLE keeps their layout space.
            if (bindingAdapterPosition == adapter.selectedPosition) {
                binding.ivSelectedBorder.visibility = View.VISIBLE
                binding.ivEdit.visibility = View.VISIBLE
            } else {
                binding.ivSelectedBorder.visibility = View.INVISIBLE
                binding.ivEdit.visibility = View.INVISIBLE
            }

            // Set on each bind, so a recycled view always reports the theme it currently shows.
            itemView.setOnClickListener(OptionClickListener(adapter, this, theme, 3))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_theme, parent, false)
        // missingId is advanced before each lookup, so when a lookup returns null the throw below
        // names exactly that view. The guidelines are only checked for presence and are not kept
        // in the binding.
        var missingId = R.id.glBottom
        if (ViewBindings.findChildViewById<Guideline>(view, R.id.glBottom) != null) {
            missingId = R.id.glLeft
            if (ViewBindings.findChildViewById<Guideline>(view, R.id.glLeft) != null) {
                missingId = R.id.glRight
                if (ViewBindings.findChildViewById<Guideline>(view, R.id.glRight) != null) {
                    missingId = R.id.glTop
                    if (ViewBindings.findChildViewById<Guideline>(view, R.id.glTop) != null) {
                        missingId = R.id.ivCover
                        val ivCover = ViewBindings.findChildViewById<ShapeableImageView>(view, R.id.ivCover)
                        if (ivCover != null) {
                            missingId = R.id.ivEdit
                            val ivEdit = ViewBindings.findChildViewById<ImageView>(view, R.id.ivEdit)
                            if (ivEdit != null) {
                                missingId = R.id.ivOverlay
                                val ivOverlay = ViewBindings.findChildViewById<ImageView>(view, R.id.ivOverlay)
                                if (ivOverlay != null) {
                                    missingId = R.id.ivSelectedBorder
                                    val ivSelectedBorder =
                                        ViewBindings.findChildViewById<ImageView>(view, R.id.ivSelectedBorder)
                                    if (ivSelectedBorder != null) {
                                        return ThemeViewHolder(
                                            this,
                                            ItemThemeBinding(
                                                view as ConstraintLayout,
                                                ivCover,
                                                ivEdit,
                                                ivOverlay,
                                                ivSelectedBorder,
                                                20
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
        // Reached only after one of the nested lookups returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }
}
