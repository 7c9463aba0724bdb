/*
 * Acts by kind: kinds 0 and 1 build an AlarmActivityCallback with 1 or 2, and any other kind draws
 * the window edge to edge and hides the system bars, which come back briefly on a swipe.
 */
package app.alarm.ui

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.pelsalor.alarmclock.activity.AlarmActivity

class AlarmWindowInitializer(
    private val activity: AlarmActivity,
    private val kind: Int,
) : () -> Any? {
    
    override operator fun invoke(): Any? = when (kind) {
        0 -> AlarmActivityCallback(activity, 1)
        1 -> AlarmActivityCallback(activity, 2)
        else -> {
            WindowCompat.setDecorFitsSystemWindows(activity.window, false)
            WindowCompat.getInsetsController(activity.window, activity.window.decorView).run {
                hide(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
    }
}
