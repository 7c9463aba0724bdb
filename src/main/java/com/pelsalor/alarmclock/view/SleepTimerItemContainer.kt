/*
 * Passes the width spec as both dimensions, so height is measured under the width's constraint and
 * the tile comes out square.
 */
package com.pelsalor.alarmclock.view

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout

/** A square sleep category tile. */
class SleepTimerItemContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = super.onMeasure(widthMeasureSpec, widthMeasureSpec)
}
