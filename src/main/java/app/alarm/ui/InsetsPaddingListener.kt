/*
 * Applies system bar and keyboard insets to the view this listener is attached to, and to an
 * optional content view that must stay clear of a bottom banner. It then reports the resulting
 * bottom offset to the activity. When targetType is not 0, the view gets top padding for the
 * status bar. Its top and bottom padding are otherwise cleared.
 */
package app.alarm.ui

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

internal class InsetsPaddingListener(
    private val activity: BannerActivity,
    private val paddedContentView: View?,
    private val targetType: Int,
) : OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(
        view: View,
        windowInsets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        val systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())

        val systemAndMaybeImeBottomInset = run {
            // bannerOffset always takes the system bar inset, even while the keyboard is open.
            activity.bannerOffset = systemInsets.bottom
            if (imeInsets.bottom > 0) imeInsets.bottom else systemInsets.bottom
        }

        // With the banner hidden, the offset is 0. With it shown, a 900px keyboard replaces a 48px
        // navigation bar inset.
        val shouldTakeIntoAccount = if (activity.isBannerVisible()) systemAndMaybeImeBottomInset else 0

        when (targetType) {
            0 -> {
                view.setPadding(
                    view.paddingLeft,
                    0,
                    view.paddingRight,
                    0
                )
            }

            else -> {
                view.setPadding(
                    view.paddingLeft,
                    systemInsets.top,
                    view.paddingRight,
                    0
                )
            }
        }
        val contentView = paddedContentView
        if (contentView != null) {
            contentView.setPadding(
                contentView.paddingLeft,
                0,
                contentView.paddingRight,
                shouldTakeIntoAccount
            )
        }
        activity.onBannerHeightChanged(
            shouldTakeIntoAccount,
            activity.bannerContainer?.height ?: 0
        )
        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets
    }
}
