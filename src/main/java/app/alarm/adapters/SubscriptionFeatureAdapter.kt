/*
 * Lists SubscriptionFeature.defaults, one row of text per feature, and sets each row's text from
 * the feature's title. onCreateViewHolder inflates the row, requires tvFeature, and wraps the
 * LinearLayout root and that text view in a BindingRow. FeatureViewHolder also keeps this adapter,
 * so each bind can reach features.
 */
package app.alarm.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.pelsalor.alarmclock.R
import databinding.BindingRow

class SubscriptionFeatureAdapter(
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val features = SubscriptionFeature.defaults

    override fun getItemCount() = features.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as FeatureViewHolder).apply {
            val feature = adapter.features[bindingAdapterPosition]
            (binding.textView as TextView).setText(feature.title)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_subscription_feature, parent, false)
        // A layout without tvFeature fails at once with the view's resource name.
        val tvFeature = ViewBindings.findChildViewById<TextView>(view, R.id.tvFeature)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.tvFeature)
            )
        return FeatureViewHolder(this, BindingRow(12, view as LinearLayout, tvFeature))
    }
}
