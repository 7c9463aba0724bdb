package app.alarm.adapters

import com.pelsalor.alarmclock.data.SleepMusic

/** The panel a SleepTrackAdapter lists its tracks in. */
interface ListenerOwner {
    fun onMusicSelected(track: SleepMusic)
    fun onUpgradeClick()
}
