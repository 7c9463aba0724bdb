/*
 * Tests the calling thread according to mode. Mode 0 and mode 1 match Firebase background and
 * blocking thread names by prefix, and any other mode returns true for any thread except the main
 * looper's.
 */
package app.threads

import android.os.Looper

class ThreadCheck(private val receiver: ThreadExecutors, private val mode: Int) :
    Function0<Boolean> {
    override fun invoke(): Boolean {
        return when (mode) {
            0 -> {
                val name = Thread.currentThread().name
                name.startsWith("Firebase Background Thread #")
            }

            1 -> {
                val name = Thread.currentThread().name
                name.startsWith("Firebase Blocking Thread #")
            }

            else -> !Looper.getMainLooper().isCurrentThread
        }
    }
}
