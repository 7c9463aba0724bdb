package app.anim

import android.view.animation.Interpolator

/** Eases a row's expansion in and out. */
class ExpandInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float = input * input * (3 - 2 * input)
}
