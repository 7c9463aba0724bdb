// Stand-in for Firebase Crashlytics, which the registry does not serve: a() is getInstance and
// b(message) logs a breadcrumb, here to the device log.
package b4

import android.util.Log

class d_2 private constructor() {
    fun b(message: String) {
        Log.i("Crashlytics", message)
    }

    companion object {
        private val instance = d_2()

        @JvmStatic
        fun a() = instance
    }
}
