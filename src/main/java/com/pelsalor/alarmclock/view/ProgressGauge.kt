package com.pelsalor.alarmclock.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The download gauge of a sleep track row: value is a percentage. */
class ProgressGauge @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {
    var value: Int
        get() = progress
        set(value) {
            progress = value
        }
}
