/*
 * Runs once after a layout pass to push a list's top padding below the blurred header, then posts
 * a single scroll. targetType 0 casts the activity to MainActivity and pads its recycler. Any
 * other value casts it to SleepTimerActivity and pads rvCategories. The padding is the blur view's
 * measured height plus a fixed dimension: for example, a 120px header and a 12px dimension give
 * 132px.
 */
package app.alarm.ui

import android.view.View
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.MainActivity
import com.pelsalor.alarmclock.activity.SleepTimerActivity

internal class LayoutPaddingListener(
    private val activity: BannerActivity,
    private val targetType: Int,
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        view: View,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
    ) {
        // The listener removes itself first, so later layouts, including the one setPadding may
        // trigger, do not run it again.
        view.removeOnLayoutChangeListener(this)

        when (targetType) {
            0 -> {
                // A targetType that does not match the activity's class throws ClassCastException
                // here.
                val activity = activity as MainActivity
                val modeHeight = activity.resources.getDimensionPixelSize(R.dimen._6sdp) + activity.binding.blurView.height

                // Padding is only set when it changes, because setPadding requests another layout.
                if (activity.binding.recycler.paddingTop != modeHeight) {
                    activity.binding.recycler.setPadding(
                        activity.binding.recycler.paddingLeft,
                        modeHeight,
                        activity.binding.recycler.paddingRight,
                        activity.binding.recycler.paddingBottom
                    )
                }
                // The activity's flag limits the scroll runnable to one posting per activity, even
                // if this listener is attached again.
                if (!activity.insetsApplied) {
                    activity.insetsApplied = true
                    // Posting defers the scroll until after the current layout, when the new
                    // padding has taken effect.
                    activity.binding.recycler.post(
                        ScrollToTopRunnable(activity, modeHeight)
                    )
                }
            }

            else -> {
                val activity = activity as SleepTimerActivity
                val dimensionPixelSize = activity.resources.getDimensionPixelSize(R.dimen._8sdp)
                val modeHeight = dimensionPixelSize + activity.binding.blurView.height
                if (activity.binding.rvCategories.paddingTop != modeHeight) {
                    activity.binding.rvCategories.setPadding(
                        activity.binding.rvCategories.paddingLeft,
                        modeHeight,
                        activity.binding.rvCategories.paddingRight,
                        activity.binding.rvCategories.paddingBottom
                    )
                }
                // The sleep timer screen follows the same once-only rule with its own flag.
                if (!activity.layoutPostDone) {
                    activity.layoutPostDone = true
                    val paddingRunnable = ScrollToOffsetRunnable(activity, modeHeight)
                    activity.binding.rvCategories.post(paddingRunnable)
                }
            }
        }
    }
}
