/*
 * Reports a sleep track download to both track lists by action code: 0 marks it done at 100
 * percent and plays it if the activity is waiting for this name, and any other value shows the
 * share of bytes transferred so far.
 */
package app.alarm.ui

import com.google.firebase.storage.FileDownloadTask
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import kotlin.math.roundToInt

class SleepTrackDownloadListener(
	val activity: SleepTimerActivity,
	val trackName: String,
	val action: Int,
) : (FileDownloadTask.TaskSnapshot) -> Unit {
	override fun invoke(ts: FileDownloadTask.TaskSnapshot) {
		when (action) {
			0 -> {
				activity.sleepTracksVc.selectTrack(100, trackName)
				activity.favoriteSleepTracksVc.selectTrack(100, trackName)

				// Plays only when this download is the one the user asked to hear.
				if (activity.waitingForDownload && activity.pendingFileName == trackName) {
					activity.playFileByName(trackName)
					// Clean up the state
					activity.waitingForDownload = false
				}
			}
			else -> {
				// For example 512 of 2048 bytes give 25.
				val percent = (ts.bytesTransferred * 100.0f / ts.totalByteCount).roundToInt()
				activity.sleepTracksVc.selectTrack(percent, trackName)
				activity.favoriteSleepTracksVc.selectTrack(percent, trackName)
			}
		}
	}
}
