/*
 * Clears the selected theme's custom background URI. If the theme's background index is 0, it also
 * stores index 1 as that theme's background preference, moves the themes list selection to row 1
 * and reloads the preview background with Glide.
 */
package app.alarm.ui

import android.net.Uri
import app.alarm.image.BgRequestOptions
import com.bumptech.glide.Glide
import repository.AlarmRepository
import com.pelsalor.alarmclock.activity.SelectBgActivity

class ApplyBgThemeJob(private val activity: SelectBgActivity) {
    suspend fun run() {
        activity.selectedTheme.setUserBgUri(Uri.EMPTY)
        if (activity.selectedTheme.bgIndex() == 0) {
            val theme = activity.selectedTheme
            AlarmRepository.helper().setIntPref("KEY_SELECTED_THEME_BG_INDEX" + theme.name, 1)
            val adapter = activity.themesAdapter
            val oldPos = adapter.selectedPosition
            adapter.selectedPosition = 1
            // Both the old row and row 1 are notified so that each redraws its selection state,
            // for example from 0 to 1.
            adapter.notifyItemChanged(oldPos)
            adapter.notifyItemChanged(adapter.selectedPosition)
            Glide.with(activity)
                .load(activity.selectedTheme.bgImage())
                .centerCrop()
                .apply(BgRequestOptions.create())
                .into(activity.binding.previewLayout.backgroundImage)
        }
    }
}
