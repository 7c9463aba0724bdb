/*
 * Lists the values of AlarmUtils.stepValues as rows of text and marks the row whose index equals
 * selectedPosition. That index starts at the fade value index stored in the repository. Every
 * row's click goes to ButtonClickListener together with this adapter.
 */
package app.alarm.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.alarm.AlarmUtils
import app.alarm.ui.PersonalizationCallback
import databinding.ItemFadeValueBinding
import app.alarm.ui.ButtonClickListener
import com.pelsalor.alarmclock.R
import repository.AlarmRepository

class FadeValueAdapter(val controller: PersonalizationCallback) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The stored step, marked in the list. */
    var selectedPosition = AlarmRepository.helper().getFadeValueIndex()

    override fun getItemCount() = AlarmUtils.stepValues.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FadeValueHolder).apply {
            (binding.tvFadeValue as TextView).text = AlarmUtils.stepValues[bindingAdapterPosition].toString()
            // Set on every bind, to false for all other rows, so a recycled row never keeps a
            // stale selection mark.
            binding.root.isSelected = bindingAdapterPosition == adapter.selectedPosition

            binding.root.setOnClickListener(ButtonClickListener(adapter, 4))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_fade_value, parent, false)
        // The inflated root is the FrameLayout, and it is passed as both of the first two binding
        // arguments.
        val layout = view as FrameLayout
        // A layout without tvFadeValue fails at once with the view's resource name.
        val tvFadeValue = ViewBindings.findChildViewById<TextView>(view, R.id.tvFadeValue)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.tvFadeValue)
            )
        return FadeValueHolder(this, ItemFadeValueBinding(layout, layout, tvFadeValue, 4))
    }
}
