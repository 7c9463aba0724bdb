package com.google.android.material.search

import android.os.VibrationEffect

/** Vibration helpers. */
object m_2 {
    /** One ringing tick's vibration: half a second on. */
    @JvmStatic
    fun k(): VibrationEffect = VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE)
}
