package listeners

import android.util.Log

/** Success callback of a background download (kind 3: a premium ringtone). */
class DownloadSuccessLogger(private val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        Log.d("bla", "download $kind finished")
    }
}
