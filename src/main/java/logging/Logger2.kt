package logging

import android.util.Log

/** The app's diagnostic log. */
class Logger2 private constructor() {
    fun log(message: String) {
        Log.d("AlarmClock", message)
    }

    companion object {
        private val instance = Logger2()

        @JvmStatic
        fun getInstance(): Logger2 = instance
    }
}
