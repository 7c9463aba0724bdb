/*
 * Holds the views of one sound row, found once when the holder is created: selection icon, name,
 * divider and premium badge. SoundPickerAdapter sets their text and visibility.
 */
package app.alarm.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsalor.alarmclock.R

class SoundViewHolder(
    val picker: SoundPickerAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(R.id.ivSoundPicked)
    val name: TextView = view.findViewById(R.id.tvSoundName)
    val divider: View = view.findViewById(R.id.vDividerSound)
    val premiumBadge: View = view.findViewById(R.id.ivPremium)
}
