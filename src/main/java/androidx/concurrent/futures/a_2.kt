package androidx.concurrent.futures

import android.util.Log

/** Logging helper. */
object a_2 {
    /** Logs message followed by value under tag. */
    @JvmStatic
    fun u(value: Int, message: String, tag: String) {
        Log.d(tag, message + value)
    }
}
