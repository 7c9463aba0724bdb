package app.ads.interstitial

import android.util.Log
import com.google.android.gms.ads.VideoController

/** Video events of a native ad. */
class VideoLifecycleCallback : VideoController.VideoLifecycleCallbacks() {
    override fun onVideoEnd() {
        Log.d("bla", "native ad video ended")
    }
}
