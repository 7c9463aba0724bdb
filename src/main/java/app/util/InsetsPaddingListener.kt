package app.util

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

/** Sets the top / bottom padding of a view from system‐bar & IME insets. */
class InsetsPaddingListener(
    private val applyTopInset: Boolean,
    private val applyBottomInset: Boolean,
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        val sys = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime())

        // Use IME bottom if > 0, otherwise the system-bar bottom
        val bottomInset = if (ime.bottom > 0) ime.bottom else sys.bottom

        // A disabled side keeps the view's current padding instead of being zeroed.
        val newTop    = if (applyTopInset)    sys.top    else view.paddingTop
        val newBottom = if (applyBottomInset) bottomInset else view.paddingBottom

        view.setPadding(view.paddingLeft, newTop, view.paddingRight, newBottom)
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets
    }
}
