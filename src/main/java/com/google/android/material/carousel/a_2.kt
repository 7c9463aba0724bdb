package com.google.android.material.carousel

import android.view.View
import app.alarm.ui.AdBannerController

/** Kind 2: the main screen's offset follows the banner's height on every layout. */
class a_2(private val target: Any, private val kind: Int) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        (target as AdBannerController).offset = (bottom - top).toFloat()
    }
}
