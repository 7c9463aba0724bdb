package app.alarm.ui

import com.google.firebase.storage.b_2
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import kotlin.math.roundToInt

class SleepTrackDownloadListener(
	val activity: SleepTimerActivity,
	val trackName: String,
	val action: Int,
) : (b_2) -> Unit {
	override fun invoke(ts: b_2) {
		when (action) {
			0 -> {
				// Action 0 is completion: both lists show 100 and the track plays only if it was
				// the one awaited.
				activity.sleepTracksVc.selectTrack(100, trackName)
				activity.favoriteSleepTracksVc.selectTrack(100, trackName)

				if (activity.waitingForDownload && activity.pendingFileName == trackName) {
					activity.playFileByName(trackName)
					// Clean up the state
					activity.waitingForDownload = false
				}
			}
			else -> {
				// For example b = 512 and c.n = 2048 give 25.
				val percent = (ts.b * 100.0f / ts.c.n).roundToInt()
				activity.sleepTracksVc.selectTrack(percent, trackName)
				activity.favoriteSleepTracksVc.selectTrack(percent, trackName)
			}
		}
	}
}
