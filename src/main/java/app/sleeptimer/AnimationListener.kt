/*
 * Animator listener that acts only when an animation ends, and only for kind 0; other kinds and
 * other events do nothing.
 */
package app.sleeptimer

import android.animation.Animator
import android.view.View

// kind 0 serves a SlideViewController
class AnimationListener(
	val owner: Any,
	val kind: Int
) : Animator.AnimatorListener {
	override fun onAnimationStart(animator: Animator) {
	}

	override fun onAnimationEnd(animator: Animator) {
		when (kind) {
			0 -> {
				val slide = owner as SlideViewController
				// visible true gives GONE, which frees the view's layout space; false gives
				// INVISIBLE, which keeps it.
				slide.view.visibility = if (slide.visible) View.GONE else View.INVISIBLE
			}
		}
	}

	override fun onAnimationCancel(animator: Animator) {
	}

	override fun onAnimationRepeat(animator: Animator) {
	}
}
