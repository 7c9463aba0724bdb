/*
 * Shows the sound picker's vibration row, with a check mark that reflects the stored vibrate
 * setting. SoundPickerAdapter calls updateIcon on each bind.
 */
package app.alarm.adapters

import android.content.SharedPreferences
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.pelsalor.alarmclock.R
import repository.AlarmRepository

class VibrateViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {
    /**
     * Its context also resolves the theme attributes in updateIcon.
     */
    val vibrateIcon: AppCompatImageView = view.findViewById(R.id.ivVibrate)

    /**
     * Reads CUR_ALARM_VIBRATE fresh on each call. A missing key counts as off, which shows the
     * inactive check mark.
     */
    fun updateIcon() {
        val enable: Boolean = (AlarmRepository.helper().sharedPreferences as SharedPreferences)
            .getBoolean("CUR_ALARM_VIBRATE", false)
        // Theme attributes are resolved here, so the active and inactive marks follow the current
        // theme.
        vibrateIcon.setImageResource(
            if (enable)
                AppUtils.resolveThemeResourceId(vibrateIcon.context, R.attr.themeIcCheckMarkActive)
            else
                AppUtils.resolveThemeResourceId(vibrateIcon.context, R.attr.themeIcCheckMarkInactive)
        )
    }
}
