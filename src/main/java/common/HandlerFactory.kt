package common

import android.os.Handler
import android.os.Looper

/** Lazy initializer of a screen's main-thread handler. */
class HandlerFactory(private val kind: Int) : () -> Handler {
    override fun invoke() = Handler(Looper.getMainLooper())
}
