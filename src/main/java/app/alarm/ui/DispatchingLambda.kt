/*
 * Runs one of several unrelated actions chosen by kind and casts target to the type that kind
 * expects, so a target of another type throws ClassCastException. Kinds 4, 5 and any kind outside
 * 0 to 7 throw IllegalArgumentException.
 */
package app.alarm.ui

import app.alarm.adapters.AlarmAdapter
import app.alarm.adapters.SleepTimerAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import app.alarm.dialog.TimerCountdownPickerDialog
import java.util.UUID

class DispatchingLambda(
    private val target: Any?,
    private val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when(kind) {
        0 -> (target as MainActivity).let {
            AlarmAdapter(it, MainRefreshListener(it))
        }
        1 -> (target as SleepTimerActivity).let {
            SleepTimerAdapter(it, SleepTimerSeekListener(it))
        }
        2 -> target
        // Yields 0 when the dialog has no arguments or no time_left entry.
        3 -> (target as TimerCountdownPickerDialog).arguments?.getLong(
            "time_left",
            0L
        ) ?: 0L
        6 -> WindowCompat.setDecorFitsSystemWindows((target as AppCompatActivity).window, false)
        7 -> UUID.randomUUID().toString()
        else -> throw IllegalArgumentException("DispatchingLambda kind $kind")
    }
}
