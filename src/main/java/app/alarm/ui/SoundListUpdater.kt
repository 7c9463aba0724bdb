/*
 * Rebuilds the sound picker's list as the base items, then a device ringtones header, then the
 * ringtone items, and replaces the adapter's items with it. toMutableList copies baseItems, so the
 * list passed in stays unchanged.
 */
package app.alarm.ui

import app.alarm.adapters.SoundItemType
import app.alarm.adapters.SoundPickerItem
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.MusicPickerActivity

class SoundListUpdater(
    val baseItems: List<SoundPickerItem>,
    val ringtoneItems: ArrayList<SoundPickerItem>,
    val activity: MusicPickerActivity
) {
    fun update() {
        val mutableList = baseItems.toMutableList()
        mutableList.add(
            SoundPickerItem(
                type = SoundItemType.Header,
                titleResId = R.string.device_ringtones,
                soundData = null
            )
        )
        mutableList.addAll(ringtoneItems)
        activity.soundsPickerAdapter.setItems(mutableList)
    }
}
