/*
 * Dispatches the sleep timer screen's clicks by an action code given at construction. 0 opens the
 * countdown picker seeded with the current timer and answered through SleepTimerSeekListener, 1
 * swaps the volume state, 2 reloads categories and music, 3 goes back, 4 shows the favourite
 * tracks, 5 starts playback, and any other value flips the repeat preference. The branches read
 * and write state held by SleepTimerActivity and the preferences from AlarmRepository.
 */
package app.alarm.ui

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import app.alarm.dialog.TimerCountdownPickerDialog
import repository.AlarmRepository
import app.sleeptimer.SlideViewController
import app.util.AppUtils
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.SleepTimerActivity

class SleepTimerClickListener(
	val activity: SleepTimerActivity,
	val action: Int,
) : View.OnClickListener {
	override fun onClick(view: View) {
		when (action) {
			0 -> {
				// No dialog is shown on an activity that is being destroyed, finishing or
				// recreated.
				if (!activity.isDestroyed && !activity.isFinishing && !activity.isChangingConfigurations) {
					val initialTimeLeftMillis: Long = activity.timerMillis
					val w = SleepTimerSeekListener(activity)
					val dialog = TimerCountdownPickerDialog().apply {
						arguments = Bundle().apply {
							putLong("time_left", initialTimeLeftMillis)
						}
						callback = w
					}
					AppUtils.safeShow(dialog, activity.supportFragmentManager, "timer_picker")
				}
			}

			1 -> {
				val m = activity.maxVolume
				// A positive maxVolume is moved into currentVolume and set to 0; otherwise
				// currentVolume is copied into maxVolume, and the seek bar then shows maxVolume
				// times 100.
				if (m > 0f) {
					activity.currentVolume = m
					activity.maxVolume = 0f
				} else {
					activity.maxVolume = activity.currentVolume
				}
				activity.binding.sbVolume.setProgress(activity.maxVolume * 100)
			}

			2 -> {
				activity.loadSleepCategories()
				activity.loadSleepMusic()
			}

			3 -> {
				activity.onBackPressed()
			}

			4 -> {
				val favoriteTracksSlide = activity.favoriteSleepTracksVc
				val allMusic = activity.allSleepMusicItems
				// Each track's favourite state is its own boolean preference keyed by is_fav_ plus
				// the file name, and a missing key counts as not a favourite.
				val filtered = allMusic.filter { music ->
					(AlarmRepository.helper().sharedPreferences as SharedPreferences).getBoolean("is_fav_" + music.fileName, false)
				}
				val adapter = favoriteTracksSlide.favoriteSleepTracksAdapter
				adapter.showCategories = true
				adapter.items.apply {
					clear()
					addAll(filtered)
				}
				adapter.notifyDataSetChanged()
				SlideViewController.slideIn(favoriteTracksSlide)
			}

			5 -> {
				// Nothing plays while the timer is zero or less or no track is selected, and an
				// empty file name only resets the play button icon.
				if (activity.timerMillis > 0) {
					activity.currentMusic?.let { music ->
						if (music.fileName.isEmpty()) {
							activity.binding.ibPlay.setImageResource(AppUtils.resolveThemeResourceId(activity, R.attr.themeBtnSleepTimerPlay))
						} else {
							activity.playFileByName(music.fileName)
						}
					}
				}

			}

			else -> {
				// Toggle stored preference
				AlarmRepository.helper().setBooleanPref("is_repeat", !(AlarmRepository.helper().sharedPreferences as SharedPreferences).getBoolean("is_repeat", false))

				activity.updateRepeatIcon()

				// Reads the preference back after writing it, so the player's looping matches the
				// stored value.
				activity.player?.looping = (AlarmRepository.helper().sharedPreferences as SharedPreferences).getBoolean("is_repeat", false)
			}
		}
	}
}
