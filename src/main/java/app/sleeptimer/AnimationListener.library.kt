package app.sleeptimer

import android.animation.Animator
import android.view.View
import com.jackandphantom.carouselrecyclerview.CarouselLayoutManager

// kind 0 serves a SlideViewController, any other kind a CarouselLayoutManager
// Library kind of AnimationListener (carouselrecyclerview internals), moved here verbatim: no app
// caller selects it. Out of the build.
class AnimationListener(
			else -> (owner as CarouselLayoutManager).m()
}
