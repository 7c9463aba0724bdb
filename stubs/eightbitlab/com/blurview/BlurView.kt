// Stand-in for eightbitlab's BlurView, which the registry does not serve: a plain frame that
// shows its background instead of blurring what lies behind it.
package eightbitlab.com.blurview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

class BlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private var blurController: BlurController = NoBlur

    /** Blurs rootView behind this view with algorithm; an earlier setup is destroyed. */
    fun setupWith(rootView: ViewGroup, algorithm: BlurAlgorithm): BlurViewFacade {
        blurController.destroy()
        return BlurController(rootView, algorithm).also { blurController = it }
    }
}

interface BlurViewFacade {
    fun setBlurRadius(radius: Float): BlurViewFacade
}

/** Draws the blur of one BlurView; destroyed when replaced. */
private open class BlurController(val rootView: ViewGroup?, val algorithm: BlurAlgorithm?) : BlurViewFacade {
    var blurRadius = 16f

    override fun setBlurRadius(radius: Float) = apply { blurRadius = radius }

    open fun destroy() {}
}

private object NoBlur : BlurController(null, null)

/** A blur algorithm: RenderEffect from API 31, RenderScript below. */
interface BlurAlgorithm

class RenderEffectBlur : BlurAlgorithm

class RenderScriptBlur(context: Context) : BlurAlgorithm
