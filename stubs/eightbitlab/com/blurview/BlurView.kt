// Stand-in for eightbitlab's BlurView, which the registry does not serve: a plain frame that
// shows its background instead of blurring what lies behind it.
package eightbitlab.com.blurview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

class BlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), BlurViewFacade {
    /** Would blur rootView behind this view with algorithm; here nothing is drawn. */
    fun setupWith(rootView: ViewGroup, algorithm: BlurAlgorithm): BlurViewFacade = this

    override fun setBlurRadius(radius: Float) = this
}

interface BlurViewFacade {
    fun setBlurRadius(radius: Float): BlurViewFacade
}

/** A blur algorithm: RenderEffect from API 31, RenderScript below. */
interface BlurAlgorithm

class RenderEffectBlur : BlurAlgorithm

class RenderScriptBlur(context: Context) : BlurAlgorithm
