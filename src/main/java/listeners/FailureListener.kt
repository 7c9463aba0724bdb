package listeners

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

/** Logs a failed Firebase request: kind 1 a premium ringtone download, 2 the sleep music check. */
class FailureListener(private val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w("bla", "Firebase request $kind failed: ${e.message}")
    }
}
