// Stand-in for Google Mobile Ads, which the registry does not serve and whose ad servers can't
// be had: a request "loads" a plain placeholder, or fails when the system property
// "alarmclock.ads.fail" is "true", and reports the listener events the app waits for.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.TextView

internal object AdPlaceholder {
    fun fails() = System.getProperty("alarmclock.ads.fail") == "true"

    fun view(context: Context, heightPx: Int): View = TextView(context).apply {
        text = "Ad"
        gravity = Gravity.CENTER
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.rgb(255, 214, 102))
        minHeight = heightPx
    }
}
