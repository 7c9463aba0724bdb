/*
 * Slide controller for the sleep track list, with optional album art and title views. It forwards
 * progress updates to the adapter. When a track is tapped, it replaces the activity's queue with
 * the adapter's items and plays that track. Upgrade clicks open PaywallActivity.
 */
package app.sleeptimer

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.alarm.adapters.ListenerOwner
import app.alarm.adapters.SleepTrackAdapter
import com.pelsalor.alarmclock.activity.PaywallActivity
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import com.pelsalor.alarmclock.data.SleepMusic

class SleepTracksSlide(
	activity: SleepTimerActivity,
	view: View
) : SlideViewController(activity, view), ListenerOwner {
	var albumArt: ImageView? = null
	var title: TextView? = null
	var recyclerView: RecyclerView? = null
	/**
	 * Must be assigned before selectTrack or onMusicSelected runs, since reading an unset lateinit
	 * throws.
	 */
	lateinit var sleepTracksAdapter: SleepTrackAdapter

	fun selectTrack(
		position: Int,
		fileName: String
	) = sleepTracksAdapter.updateProgress(position, fileName)

	override fun onMusicSelected(track: SleepMusic) {
		val playList = sleepTracksAdapter.items
		activity.musicQueue.apply {
			// Clearing before addAll keeps earlier queue contents out, so the queue matches this
			// list alone.
			clear()
			addAll(playList)
			activity.playMusic(track)
		}
	}

	override fun onUpgradeClick() =
		activity.startActivity(
			Intent(activity, PaywallActivity::class.java)
		)
}
