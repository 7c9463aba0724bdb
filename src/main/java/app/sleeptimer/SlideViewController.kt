/*
 * Base for panels that move vertically. slideIn first shifts a view down by its height and then
 * animates it up to hiddenY. slide(true, …) animates the view to its height below hiddenY, and
 * AnimationListener hides it when the animation ends. Favourite taps flip a stored boolean and
 * redraw one row.
 */
package app.sleeptimer

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelsalor.alarmclock.data.SleepMusic
import repository.AlarmRepository
import com.pelsalor.alarmclock.activity.SleepTimerActivity

abstract class SlideViewController(
	activity: SleepTimerActivity,
	view: View
) {
	val activity: SleepTimerActivity = activity
	val view: View = view
	/**
	 * Holds -1 until a caller sets it; both animations compute their targets from this value.
	 */
	var hiddenY = -1F
	var visible = true
	val animatorListener = AnimationListener(this, 0)

	fun slide(show: Boolean, removeFromLayout: Boolean) {
		view.apply {
			if (show) {
				// AnimationListener reads this flag when the animation ends: true leads to GONE,
				// false to INVISIBLE.
				this@SlideViewController.visible = removeFromLayout
				alpha = 1F
				animate().y(hiddenY + height).setListener(animatorListener)
			} else if (removeFromLayout) {
				visibility = View.GONE
			} else {
				visibility = View.INVISIBLE
			}
		}
	}

	/** The heart of a track row toggles it among the favourites. */
	fun onClickFavorite(music: SleepMusic, position: Int, holder: RecyclerView.ViewHolder) {
		val helper = AlarmRepository.helper()
		// The key is "is_fav_" plus the file name, and the value stored is the negation of the
		// current favourite state.
		helper.setBooleanPref("is_fav_" + music.fileName, !helper.isFavoriteSound(music.fileName))
		holder.bindingAdapter?.notifyItemChanged(position)
	}

	companion object {
		fun slideIn(slide: SlideViewController) {
			slide.view.apply {
				y += height
				alpha = 1F
				visibility = View.VISIBLE
				animate().y(slide.hiddenY).setListener(null)
			}
		}
	}
}
