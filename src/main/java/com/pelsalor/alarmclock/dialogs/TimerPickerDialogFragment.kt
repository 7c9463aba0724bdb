/*
 * Shows a dialog with hour and minute pickers for a countdown and, on OK, converts the picked
 * values to milliseconds and passes them on. newInstance stores the remaining time in the
 * arguments and sets the callback, and timeLeftMs reads that value lazily. onViewCreated presets
 * the pickers from that time and wires up OK. OK acts only when the callback is a
 * SleepTimerActivityOnCreate5_1, and the dialog dismisses after OK in every case.
 */
package com.pelsalor.alarmclock.dialogs

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import androidx.fragment.app.DialogFragment
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.SleepTimerActivityOnCreate5_1

class TimerPickerDialogFragment : DialogFragment() {

    interface Callback {

    }

    companion object {
        internal fun newInstance(timeLeftMs: Long, callback: Callback,
        ): TimerPickerDialogFragment {
            return TimerPickerDialogFragment().apply {
                arguments = Bundle().apply {
                    putLong("time_left", timeLeftMs)
                }
                this.callback = callback
            }
        }
    }

    var callback: Callback? = null

    private val timeLeftMs: Long by lazy {
        arguments?.getLong("time_left", 0) ?: 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_timer_countdown_picker, container, false)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        v.findViewById<Button>(R.id.bOk).setOnClickListener {
            // Uses the fragment's current view rather than v; if it is null, nothing is reported
            // but the dialog still dismisses.
            this@TimerPickerDialogFragment.view?.let { view ->
                callback?.let { callback ->
                    when (callback) {
                        is SleepTimerActivityOnCreate5_1 -> {
                            var timeMs: Long = 0

                            var hours = view.findViewById<NumberPicker>(R.id.npHours).value.toLong()
                            // For example, 1 hour and 30 minutes gives 3,600,000 + 1,800,000 =
                            // 5,400,000 ms.
                            timeMs += hours * 60 * 60 * 1000

                            var minutes = view.findViewById<NumberPicker>(R.id.npMinutes).value.toLong()
                            timeMs += minutes * 60 * 1000

                            // The new time is stored first, then the text is refreshed, then the
                            // countdown starts.
                            callback.outer.outer.countDownTimeLeftMs = timeMs
                            callback.outer.outer.updateCountDownText()
                            callback.outer.outer.startCountDown()
                        }
                    }
                }
            }

            this.dismiss()
        }

        // The remaining time is cut to whole minutes and split into hours and leftover minutes,
        // and seconds are dropped; for example, 5,400,000 ms is 90 minutes, which gives 1 hour and
        // 30 minutes.
        var fullMins = (timeLeftMs / 1000 / 60).toInt()
        var hours = fullMins / 60
        var minutes = (timeLeftMs / 1000 / 60 % 60).toInt()
        // With no time left, preset the pickers to 15 minutes
        if(timeLeftMs == 0L) {
            hours = 0
            minutes = 15
        }

        v.findViewById<NumberPicker>(R.id.npHours).apply {
            minValue = 0
            // Together with the minute picker, this allows at most 12 hours 59 minutes.
            maxValue = 12
            value = hours
        }
        v.findViewById<NumberPicker>(R.id.npMinutes).apply {
            minValue = 0
            maxValue = 59
            value = minutes
        }
    }
}
