package app.alarm

import com.pelsalor.alarmclock.R

/** The app's four themes, each with its style. */
enum class Theme(val styleRes: Int) {
    Calm(R.style.CalmTheme),
    Dawn(R.style.DawnTheme),
    Classic(R.style.ClassicTheme),
    Carbon(R.style.CarbonTheme)
}
