// Stand-in for BlurView's RenderScript blur algorithm (see eightbitlab.com.blurview.BlurView).
package b0

import android.content.Context
import eightbitlab.com.blurview.BlurAlgorithm

class g(context: Context) : BlurAlgorithm
