/*
 * Turns movement of the sleep-timer seek bar into a volume level and applies it at once on every
 * seeking update.
 */
package app.alarm.ui

import com.pelsalor.alarmclock.activity.SleepTimerActivity
import com.warkiz.tickseekbar.OnSeekChangeListener
import com.warkiz.tickseekbar.SeekParams
import com.warkiz.tickseekbar.TickSeekBar

class SleepTimerSeekListener(private val activity: SleepTimerActivity): OnSeekChangeListener {
    override fun onSeeking(seekParams: SeekParams) {
        // Progress is divided by 100, so a progress of 40 becomes a maxVolume of 0.4.
        with(activity) { maxVolume = 100f.let { seekParams.progress / it } }
        SleepTimerActivity.adjustVolumeForTimer(activity)
    }

    override fun onStartTrackingTouch(bar: TickSeekBar?) { /* Not needed here */ }

    override fun onStopTrackingTouch(bar: TickSeekBar?) { /* Not needed here */ }
}
