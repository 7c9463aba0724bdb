/*
 * Fills the music picker and restores an earlier choice. run loads tracks with LoadMusicFiles off
 * the main thread and copies them into the activity's soundItems list in place, so any code
 * holding that list sees the new contents. It then hands the list to the adapter and looks for the
 * prepicked sound so its row can be redrawn. Everything after the load runs on the caller's
 * dispatcher, and because it touches the adapter it must be called from the main thread.
 */
package app.alarm.ui

import android.util.Log
import alarm.AlarmSound
import alarm.SoundSource
import com.pelsalor.alarmclock.activity.MusicPickerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SelectPrepickedSound(private val activity: MusicPickerActivity, private val sound: AlarmSound?) {
    suspend fun run() {
        val items = withContext(Dispatchers.IO) {
            LoadMusicFiles(activity).load()
        }

        val list = activity.soundItems
        list.clear()
        list.addAll(items)

        // selectedSound is set before setItems so the rows bind with the choice already known.
        activity.soundsPickerAdapter.selectedSound = sound
        activity.soundsPickerAdapter.setItems(list)

        // If there is a prepicked sound, try to find and select it
        if (sound != null) {
            Log.d(
                "MusicPicker",
                "Looking for prepicked sound: ${sound.displayName}, " +
                        "source: ${sound.type}, " +
                        "url: ${sound.url}",
            )

            // Find the index of the prepicked sound in the items list
            val selectedIndex =
                when (sound.type) {
                    // Storage and AppStorage sounds are matched by display name, and any other
                    // source by URL. When several items match, the first one wins. If the wanted
                    // name or URL is null, an item with no soundData or no such value also counts
                    // as a match.
                    SoundSource.Storage ->
                        list.indexOfFirst {
                            val item = it.soundData?.displayName

                            if (item == sound.displayName) {
                                Log.d("MusicPicker", "Found Storage match: $item")
                                true
                            } else {
                                false
                            }
                        }
                    SoundSource.AppStorage ->
                        list.indexOfFirst {
                            val item = it.soundData?.displayName

                            if (item == sound.displayName) {
                                Log.d("MusicPicker", "Found AppStorage match: $item")
                                true
                            } else {
                                false
                            }
                        }
                    else ->
                        list.indexOfFirst {
                            if (it.soundData?.url == sound.url) {
                                Log.d("MusicPicker", "Found URL match: ${it.soundData?.url}")
                                true
                            } else {
                                false
                            }
                        }
                }

            // The index in list is used directly as the adapter position. When nothing matches,
            // the sound still stays selected, but no row is refreshed.
            if (selectedIndex != -1) {
                Log.d("MusicPicker", "Selected item at index: $selectedIndex")
                activity.soundsPickerAdapter.selectedSound = sound
                activity.soundsPickerAdapter.notifyItemChanged(selectedIndex)
            } else {
                Log.d("MusicPicker", "No match found, but setting prepicked sound as selected")
                // If no match found, still set the prepicked sound as selected
                activity.soundsPickerAdapter.selectedSound = sound
            }
        }
    }
}
