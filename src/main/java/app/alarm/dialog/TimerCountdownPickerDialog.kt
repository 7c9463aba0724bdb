/*
 * Lets the user pick a countdown in hours and minutes. onCreateView checks, in order, for the OK
 * button, choicesContainer, npHours and npMinutes. It throws NullPointerException naming the first
 * one missing, and binds all of them except the container. onViewCreated reads the starting
 * duration in milliseconds from the durationMillis lazy and splits it into hours and minutes. It
 * then gives the pickers ranges of 0 to 12 and 0 to 59 and wires OK to ButtonClickListener code
 * 15.
 */
package app.alarm.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker

import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings

import databinding.DialogTimerCountdownPickerBinding
import com.pelsalor.alarmclock.R

import app.alarm.ui.DispatchingLambda
import app.alarm.ui.SleepTimerSeekListener
import app.alarm.ui.ButtonClickListener

class TimerCountdownPickerDialog : DialogFragment() {
    lateinit var binding: DialogTimerCountdownPickerBinding
    var callback: SleepTimerSeekListener? = null
    /**
     * The value comes from DispatchingLambda with selector 3 on first read, which happens in
     * onViewCreated.
     */
    val durationMillis = lazy(DispatchingLambda(this, 3))

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_timer_countdown_picker, container, false)
        var id = R.id.bOk
        val button = ViewBindings.findChildViewById<Button>(view, R.id.bOk)
        if (button != null) {
            id = R.id.choicesContainer
            // The container is only checked for presence and is not kept in the binding.
            if (ViewBindings.findChildViewById<LinearLayout>(view, R.id.choicesContainer) != null) {
                id = R.id.npHours
                val hoursPicker = ViewBindings.findChildViewById<NumberPicker>(view, R.id.npHours)
                if (hoursPicker != null) {
                    id = R.id.npMinutes
                    val minutesPicker = ViewBindings.findChildViewById<NumberPicker>(view, R.id.npMinutes)
                    if (minutesPicker != null) {
                        val layout = view as FrameLayout
                        binding = DialogTimerCountdownPickerBinding(layout, button, hoursPicker, minutesPicker, 24)
                        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        return layout
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reading through Number accepts any numeric type the lazy returns.
        val ms = (durationMillis.value as Number).toLong()
        val hours: Int
        var minutes = 15
        // A zero duration opens at 0 hours and 15 minutes.
        if (ms == 0L) { hours = 0 }
        else {
            // Leftover seconds are dropped. For example, 5,400,000 ms gives 5400 s, so 1 hour and
            // 90 % 60 = 30 minutes, while 90,500 ms gives 0 hours and 1 minute.
            val totalSeconds = ms / 1000
            hours = (totalSeconds / 60 / 60).toInt()
            minutes = (totalSeconds / 60 % 60).toInt()
        }
        // For each picker, min and max are set before the value, so the value is fitted against
        // the final range rather than NumberPicker's defaults.
        binding.bOk.setOnClickListener(ButtonClickListener(this, 15))
        (binding.npHours as NumberPicker).minValue = 0; (binding.npHours as NumberPicker).maxValue = 12; (binding.npHours as NumberPicker).value = hours
        (binding.npMinutes as NumberPicker).minValue = 0; (binding.npMinutes as NumberPicker).maxValue = 59; (binding.npMinutes as NumberPicker).value = minutes
    }
}
