/*
 * Applies the stored theme before creation and sets the subclass's layoutRes. On every resume, it
 * compares the stored theme's name with themeThemeName resolved from the active theme. When they
 * differ, it calls zzc.changeToTheme.
 */
package com.pelsalor.alarmclock.activity

import android.os.Bundle
import android.util.TypedValue
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.util.zzc
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.app.prefs

abstract class ThemedActivity : AppCompatActivity() {
    @get:LayoutRes abstract val layoutRes: Int
    override fun onCreate(savedInstanceState: Bundle?) {
        // This call comes before super.onCreate so the theme is in place before any view inflates.
        zzc.onActivityCreateSetTheme(this)
        super.onCreate(savedInstanceState)
        setContentView(layoutRes)

    }

    override fun onResume() {
        super.onResume()
        val expected = prefs.themeId
        val themeName: String
        themeName = when(expected){
            R.style.ClassicTheme -> this@ThemedActivity.getString(R.string.classicThemeName)
            R.style.DawnTheme -> this@ThemedActivity.getString(R.string.dawnThemeName)
            R.style.CarbonTheme -> this@ThemedActivity.getString(R.string.carbonThemeName)
            R.style.CalmTheme -> this@ThemedActivity.getString(R.string.calmThemeName)
            else -> {
                zzc.changeToTheme(this@ThemedActivity, R.style.CarbonTheme, true)
                return
            }
        }
        // Recreate with the stored theme if the applied theme differs
        val tv = TypedValue()
        val attributeId = R.attr.themeThemeName
        theme.resolveAttribute(attributeId, tv, true)
        // The themes are compared by their name strings, not by resource ids.
        val current = tv.string.toString()
        if (themeName != current) zzc.changeToTheme(this@ThemedActivity, expected, true)
    }
}
