package common

import app.sleeptimer.SlideViewController

/** Kind 5: once laid out, a sliding panel keeps its on-screen position as the one it slides back to. */
class PostedRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        val slide = target as SlideViewController
        slide.hiddenY = slide.view.y
    }
}
