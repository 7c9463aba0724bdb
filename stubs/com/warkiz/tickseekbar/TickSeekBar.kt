// Replacement for warkiz's TickSeekBar, which the registry does not serve: a platform SeekBar
// that reports its moves to an OnSeekChangeListener.
package com.warkiz.tickseekbar

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

class TickSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SeekBar(context, attrs) {

    fun setProgress(progress: Float) {
        setProgress(Math.round(progress))
    }

    fun setOnSeekChangeListener(listener: OnSeekChangeListener?) {
        setOnSeekBarChangeListener(listener?.let {
            object : OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) =
                    it.onSeeking(SeekParams(this@TickSeekBar, progress, fromUser))

                override fun onStartTrackingTouch(bar: SeekBar) = it.onStartTrackingTouch(this@TickSeekBar)

                override fun onStopTrackingTouch(bar: SeekBar) = it.onStopTrackingTouch(this@TickSeekBar)
            }
        })
    }
}

interface OnSeekChangeListener {
    fun onSeeking(seekParams: SeekParams)
    fun onStartTrackingTouch(bar: TickSeekBar?)
    fun onStopTrackingTouch(bar: TickSeekBar?)
}

class SeekParams(@JvmField val seekBar: TickSeekBar, @JvmField val progress: Int, @JvmField val fromUser: Boolean)
