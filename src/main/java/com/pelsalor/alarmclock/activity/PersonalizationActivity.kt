package com.pelsalor.alarmclock.activity

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.alarm.ui.BaseThemedActivity
import app.alarm.ui2.ThemeAdapter
import com.pelsalor.alarmclock.R

/** Themes, the 24-hour clock and the volume fade-in. */
class PersonalizationActivity : BaseThemedActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personalization)
        findViewById<RecyclerView>(R.id.rvThemes).adapter = ThemeAdapter(this, this)
    }
}
