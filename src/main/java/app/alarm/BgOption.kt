/*
 * Each option resolves to an image Uri for a theme: the theme's own drawable, the user's stored
 * image, or the option's own drawable as an android.resource Uri.
 */
package app.alarm

import android.net.Uri
import com.pelsalor.alarmclock.R
import repository.AlarmRepository

/** A screen background: the theme's own, one the user picked, or one of the app's. */
enum class BgOption(val backgroundRes: Int, val isPremium: Boolean) {
    BgUser(0, false),
    BgDefault(0, false),
    BgNight(R.drawable.bg_night, false),
    BgSea(R.drawable.bg_sea, true);

    /**
     * BgUser and BgDefault carry resource 0 because this never reads it for them.
     */
    fun getUri(theme: Theme): Uri = when (this) {
        BgDefault -> resourceUri(theme.backgroundRes)
        BgUser -> AlarmRepository.helper().getThemeBackground(theme)
        else -> resourceUri(backgroundRes)
    }

    companion object {
        val options = values().toList()
        /**
         * Keyed by ordinal, the same index Theme stores as its chosen background.
         */
        val byId = values().associateBy { it.ordinal }

        private fun resourceUri(res: Int) =
            Uri.parse("android.resource://" + AlarmRepository.app().packageName + "/" + res)
    }
}
