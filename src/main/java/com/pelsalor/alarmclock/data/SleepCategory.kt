/*
 * Plain data holder for a sleep category; every property has a default, so it can be built with no
 * arguments.
 */
package com.pelsalor.alarmclock.data

import androidx.annotation.Keep

@Keep
data class SleepCategory(
    var id: String = "",
    val name: String= "",
    val order: Int= 0,
    val smallImg: String = "",
    val largeImg: String = ""
)
