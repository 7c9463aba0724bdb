/*
 * Caches the header row's title view, which SoundPickerAdapter fills from the item's titleResId
 * when binding.
 */
package app.alarm.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelsalor.alarmclock.R

class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val headerText: TextView = view.findViewById(R.id.tvHeader)
}
