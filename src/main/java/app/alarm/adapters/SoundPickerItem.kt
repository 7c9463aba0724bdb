/*
 * Holds one sound picker row: its type, title string, optional sound and display flags.
 */
package app.alarm.adapters

import alarm.AlarmSound
import androidx.annotation.StringRes

data class SoundPickerItem(
    val type: SoundItemType,
    @param:StringRes val titleResId: Int,
    val soundData: AlarmSound?,
    var showDivider: Boolean = false,
    val isPremium: Boolean = false
)
