/*
 * Shows the given list of week days, one row per day with the day's name. Each name is coloured
 * with the weekend or the weekday text colour according to the day's isWeekend flag.
 * onCreateViewHolder requires tvDayOfWeek in the inflated row and wraps it in a BindingRow. The
 * holder gets no adapter reference, so each bind reads days directly.
 */
package app.alarm.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import alarm.AlarmWeekDay
import com.pelsalor.alarmclock.R
import databinding.BindingRow

class WeekDayAdapter(
    val days: List<AlarmWeekDay>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = days.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as DayViewHolder).apply {
            // Text and colour are both set on each bind, so a recycled row never keeps the
            // previous day's colour.
            val day = days[position]

            (binding.textView as TextView).setText(day.name)
            (binding.textView as TextView).setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    if (day.isWeekend) R.color.weekend_text_color
                    else R.color.day_of_week_text_color
                )
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_week_day, parent, false)
        val tvDayOfWeek = ViewBindings.findChildViewById<TextView>(view, R.id.tvDayOfWeek)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.tvDayOfWeek)
            )
        return DayViewHolder(BindingRow(13, view as FrameLayout, tvDayOfWeek))
    }
}
