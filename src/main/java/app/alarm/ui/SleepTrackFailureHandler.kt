package app.alarm.ui

import com.google.android.gms.tasks.OnFailureListener
import com.pelsalor.alarmclock.activity.SleepTimerActivity

/** A track download failed: its row leaves the downloading state and nothing waits for it. */
class SleepTrackFailureHandler(private val activity: SleepTimerActivity, private val fileName: String) : OnFailureListener {
    override fun onFailure(e: Exception) {
        activity.sleepTracksVc.selectTrack(100, fileName)
        activity.favoriteSleepTracksVc.selectTrack(100, fileName)
        if (activity.pendingFileName == fileName) activity.waitingForDownload = false
    }
}
