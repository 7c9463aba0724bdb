/*
 * Plain data holder for one sleep track, with defaults for every property; @JvmField exposes
 * isPremium as a public field instead of a getter.
 */
package com.pelsalor.alarmclock.data

import androidx.annotation.Keep

@Keep
data class SleepMusic(
    val name: String = "",
    val categoryId: String= "",
    val fileName: String = "",
    val order: Int = 0,
    @JvmField val isPremium: Boolean = false,
    val iconUrl : String= ""
)
