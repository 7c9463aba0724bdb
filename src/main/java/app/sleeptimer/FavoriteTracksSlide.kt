/*
 * Slide controller for the favourite tracks list. It passes progress updates to its adapter. As
 * the adapter's ListenerOwner, it turns a track pick into playback from this list, or opens
 * PaywallActivity on an upgrade click.
 */
package app.sleeptimer

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.alarm.adapters.ListenerOwner
import app.alarm.adapters.SleepTrackAdapter
import com.pelsalor.alarmclock.activity.PaywallActivity
import com.pelsalor.alarmclock.activity.SleepTimerActivity
import com.pelsalor.alarmclock.data.SleepMusic

class FavoriteTracksSlide(
	activity: SleepTimerActivity,
	view: View
) : SlideViewController(activity, view), ListenerOwner {
	/**
	 * Must be assigned before selectTrack or onMusicSelected runs, since reading an unset lateinit
	 * throws.
	 */
	lateinit var favoriteSleepTracksAdapter: SleepTrackAdapter
	var recyclerView: RecyclerView? = null

	fun selectTrack(
		position: Int,
		fileName: String
	) = favoriteSleepTracksAdapter.updateProgress(position, fileName)

	override fun onMusicSelected(track: SleepMusic) {
		val playList = favoriteSleepTracksAdapter.items
		activity.musicQueue.apply {
			// The queue is emptied first, so afterwards it holds exactly this adapter's items in
			// their order when playMusic is called.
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
