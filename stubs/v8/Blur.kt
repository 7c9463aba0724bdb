// Stand-in for BlurView's internals (see eightbitlab.com.blurview.BlurView): d_2 is the
// controller that blurs a view's root behind it, f the RenderEffect algorithm.
package v8

import android.view.ViewGroup
import eightbitlab.com.blurview.BlurAlgorithm
import eightbitlab.com.blurview.BlurController
import eightbitlab.com.blurview.BlurView

class d_2(val view: BlurView, val root: ViewGroup, val overlayColor: Int, val algorithm: BlurAlgorithm) : BlurController {
    /** Blur radius. */
    @JvmField
    var b: Float = 16f

    override fun destroy() {}
}

class f : BlurAlgorithm
