/*
 * Reports height changes of this frame layout to a listener, and calls it only when the height
 * differs from the last one reported.
 */
package com.pelsalor.alarmclock.activity

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class BannerContainer : FrameLayout {
    private var lastHeight: Int = 0
    var onHeightChangedListener: ((Int) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        // Changes to the width alone skip the callback, while the first nonzero height calls it.
        if (h != lastHeight) {
            lastHeight = h
            onHeightChangedListener?.invoke(h)
        }
    }
}
