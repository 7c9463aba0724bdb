package app.alarm

import com.pelsalor.alarmclock.R
import repository.AlarmRepository

/** The app's four themes: each with its style, its own background and its preview. */
enum class Theme(val styleRes: Int, val backgroundRes: Int, val previewRes: Int) {
    Calm(R.style.CalmTheme, R.drawable.bg_calm, R.drawable.preview_calm),
    Dawn(R.style.DawnTheme, R.drawable.bg_dawn, R.drawable.preview_dawn),
    Classic(R.style.ClassicTheme, R.drawable.bg_classic, R.drawable.preview_classic),
    Carbon(R.style.CarbonTheme, R.drawable.bg_carbon, R.drawable.preview_carbon);

    fun id() = ordinal

    /** The index among BgOption.options of this theme's chosen background. */
    fun getBgIndex() = AlarmRepository.helper().sharedPreferences.getInt("KEY_SELECTED_THEME_BG_INDEX$name", BgOption.BgDefault.ordinal)

    companion object {
        val themes = values().toList()
    }
}
