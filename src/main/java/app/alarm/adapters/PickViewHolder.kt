/*
 * Holds the Pick row's divider, which is shown or hidden per item, and the adapter that receives
 * the row's clicks.
 */
package app.alarm.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelsalor.alarmclock.R

class PickViewHolder(
    val picker: SoundPickerAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {
    val divider: View = view.findViewById(R.id.vDividerPick)
}
