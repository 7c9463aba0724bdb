// Stand-in for eightbitlab's BlurView, which the registry does not serve: a plain frame that
// shows its background instead of blurring what lies behind it. b is its blur controller and c
// its overlay colour, as the app's code names them.
package eightbitlab.com.blurview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout

class BlurView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    @JvmField
    var b: BlurController = NoBlur

    @JvmField
    var c: Int = Color.TRANSPARENT
}

/** Draws the blur of one BlurView; destroyed when replaced. */
interface BlurController {
    fun destroy()
}

/** A blur algorithm (RenderEffect or RenderScript in the library). */
interface BlurAlgorithm

object NoBlur : BlurController {
    override fun destroy() {}
}
