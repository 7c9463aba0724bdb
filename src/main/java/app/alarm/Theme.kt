package app.alarm

import android.net.Uri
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

    fun bgIndex() = getBgIndex()

    /** The chosen background's image. */
    fun bgImage(): Uri = BgOption.options[getBgIndex()].getUri(this)

    /** The user's own background for this theme (Uri.EMPTY drops it). */
    fun setUserBgUri(uri: Uri) = AlarmRepository.helper().setStringPref("KEY_THEME_BG$name", if (uri == Uri.EMPTY) "" else uri.toString())

    /** The user's own background becomes this theme's chosen one. */
    fun setBackground(uri: Uri) {
        setUserBgUri(uri)
        AlarmRepository.helper().setIntPref("KEY_SELECTED_THEME_BG_INDEX$name", BgOption.BgUser.ordinal)
    }

    companion object {
        val themes = values().toList()
    }
}
