/*
 * Handles the results of the sound picker's launches: a chosen sound, or the answer to storage
 * permission requests. mode picks the type that data is cast to, so it has to match the launcher
 * the callback was registered with. A storage sound becomes the adapter's selection at row 2. A
 * denied permission leads to the storage permission dialog.
 */
package app.alarm.ui

import androidx.activity.result.ActivityResultCallback
import alarm.AlarmSound
import alarm.SoundSource
import app.alarm.adapters.SoundItemType
import app.alarm.adapters.SoundPickerItem
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.SoundPickerActivity
import com.pelsalor.alarmclock.app.AlarmApp
import app.util.AppUtils
import repository.AlarmRepository

// mode 0: picked sound, 1: single storage permission result, otherwise: several permission results
class SoundPickerResultCallback(
    val activity: SoundPickerActivity,
    val mode: Int
) : ActivityResultCallback<Any?> {
    override fun onActivityResult(data: Any?) {
        when (mode) {
            0 -> {
                // A null result, or any source other than Storage or AppStorage, removes the sound
                // row and leaves the selection unchanged.
                val sound = data as AlarmSound? ?: run {
                    activity.soundsPickerAdapter.removeSoundRow()
                    return
                }
                if (sound.type != SoundSource.Storage && sound.type != SoundSource.AppStorage) {
                    activity.soundsPickerAdapter.removeSoundRow()
                    return
                }

                val soundsAdapter = activity.soundsPickerAdapter
                soundsAdapter.selectedSound = sound
                // The old selected row is redrawn before selectedPosition moves to 2, so it is
                // rebound with the new selection.
                soundsAdapter.notifyItemChanged(soundsAdapter.selectedPosition)
                soundsAdapter.selectedPosition = 2

                val newItem = SoundPickerItem(
                    type = SoundItemType.Sound,
                    titleResId = R.string.empty,
                    soundData = sound
                )
                // Position 2 holds the picked storage sound; replace it or insert a new row
                val items = soundsAdapter.items
                // The list needs at least three items. If row 2 is already a sound, it is
                // replaced; otherwise the row there gets a divider and the new sound is inserted
                // above it.
                if (items[2].type == SoundItemType.Sound) {
                    items[2] = newItem
                    soundsAdapter.notifyItemChanged(2)
                } else {
                    items[2].showDivider = true
                    items.add(2, newItem)
                    soundsAdapter.notifyItemInserted(2)
                }
            }

            1 -> {
                val isGranted = data as Boolean
                if (AppUtils.checkPermission(
                        activity,
                        "android.permission.READ_EXTERNAL_STORAGE"
                    )
                ) {
                    activity.launchMusicPicker()
                } else {
                    // When the rationale may not be shown, a never_show_again_ preference keyed by
                    // the permission name is set. The dialog is shown in both cases.
                    if (!activity.shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                        AlarmApp.Companion
                        AlarmRepository.helper().setBooleanPref(
                            "never_show_again_" + "android.permission.READ_EXTERNAL_STORAGE",
                            true
                        )
                    }
                    activity.showStoragePermissionDialog()
                }
            }

            else -> {
                val result = data as Map<String, Boolean>

                // Any denied entry shows the dialog and stops. An empty map goes on to the launch.
                for (isGranted in result.values) {
                    if (!(isGranted as Boolean)) {
                        activity.showStoragePermissionDialog()
                        return
                    }
                }

                activity.launchMusicPicker()
            }
        }
    }
}
