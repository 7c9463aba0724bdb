/*
 * Lists the sound picker's rows from a flat list of SoundPickerItem. Each item's type decides its
 * view type and holder: header, vibrate, pick or sound. setItems replaces the whole list, and
 * removeSoundRow can drop the sound row at index 2. Binding a sound row marks it as selected when
 * its URL matches selectedSound, and records that position in selectedPosition. Clicks are handled
 * by ButtonClickListener or OptionClickListener, built with the holder or adapter and a code.
 */
package app.alarm.adapters

import alarm.AlarmSound
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.alarm.ui.OptionClickListener
import app.alarm.ui.BannerActivity
import app.alarm.adapters.SoundItemType.Header
import app.alarm.adapters.SoundItemType.Pick
import app.alarm.adapters.SoundItemType.Sound
import app.alarm.adapters.SoundItemType.Vibrate
import app.alarm.ui.ButtonClickListener
import com.pelsalor.alarmclock.R

class SoundPickerAdapter(screen: SoundPickerScreen) : RecyclerView.Adapter<ViewHolder>() {

    companion object {
        /**
         * Means that no bound row has matched the selected sound.
         */
        const val SELECTED_POSITION_NONE = -1
    }

    /**
     * The screen must also be a BannerActivity; if it is not, the cast throws when the adapter is
     * constructed.
     */
    val listener: BannerActivity = screen as BannerActivity

    val items = ArrayList<SoundPickerItem>()
    var selectedPosition = SELECTED_POSITION_NONE
    var selectedSound: AlarmSound? = null

    fun removeSoundRow() {
        // Only index 2 is checked. When it holds a Sound row, the next row loses its divider
        // first, so after the removal shifts it to index 2 it is drawn without one.
        if (items[2].type == SoundItemType.Sound) {
            items[3].showDivider = false
            notifyItemChanged(3)

            items.removeAt(2)
            notifyItemRemoved(2)

            // Positions after the removed row shift down by one; for example, a selection at 5
            // becomes 4.
            if (selectedPosition > 2) selectedPosition--
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The enum ordinal is the view type, and onCreateViewHolder maps it back through
        // SoundItemType.entries.
        return items[position].type.ordinal
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val adapterPosition = holder.bindingAdapterPosition
        val item = items[adapterPosition]
        // The view type is taken again from the holder's binding position, so the holder cast
        // below matches the item read on the line before.
        val viewType: Int = getItemViewType(holder.bindingAdapterPosition)

        when (SoundItemType.entries[viewType]) {
            Header -> {
                (holder as HeaderViewHolder).apply {
                    headerText.setText(item.titleResId)
                }
            }

            Vibrate -> {
                (holder as VibrateViewHolder).apply {
                    updateIcon()
                    itemView.setOnClickListener(ButtonClickListener(this, 7))
                }
            }

            Pick -> {
                (holder as PickViewHolder).apply {
                    divider.visibility = if (item.showDivider) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    itemView.setOnClickListener(ButtonClickListener(picker, 6))
                }
            }

            Sound -> {
                (holder as SoundViewHolder).apply {
                    premiumBadge.visibility = if (item.isPremium) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    divider.visibility = if (item.showDivider) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                    val selected = picker.selectedSound
                    // A row counts as selected when its sound's URL equals the selected sound's
                    // URL; a null selectedSound selects nothing.
                    val isSelected = selected != null && selected.url == item.soundData?.url
                    icon.visibility = if (isSelected) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    if (isSelected) {
                        // selectedPosition changes only when a matching row is bound, so it holds
                        // the last bound match.
                        picker.selectedPosition = bindingAdapterPosition
                    }
                    name.text = item.soundData?.displayName

                    itemView.setOnClickListener(OptionClickListener(item, picker, this, 1))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (SoundItemType.entries[viewType]) {
            Header -> HeaderViewHolder(inflater.inflate(R.layout.item_sound_picker_header, parent, false))
            Vibrate -> VibrateViewHolder(inflater.inflate(R.layout.item_sound_picker_vibration, parent, false))
            Pick -> PickViewHolder(this, inflater.inflate(R.layout.item_sound_picker_pick, parent, false))
            Sound -> SoundViewHolder(this, inflater.inflate(R.layout.item_sound_picker_sound, parent, false))
        }
    }

    fun setItems(newItems: List<SoundPickerItem>) {
        items.clear()
        items.addAll(newItems)
        // Every row is rebound, but selectedPosition is not reset here.
        notifyDataSetChanged()
    }
}
