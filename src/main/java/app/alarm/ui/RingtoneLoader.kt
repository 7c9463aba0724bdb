/*
 * Queries the device's alarm ringtones through RingtoneManager and turns each row into a sound
 * picker item. It then hands these, with the base items, to SoundListUpdater. The cursor work runs
 * on whatever dispatcher calls load, and only the list update switches to Dispatchers.Main.
 */
package app.alarm.ui

import android.database.sqlite.SQLiteException
import android.media.RingtoneManager
import alarm.AlarmSound
import app.alarm.adapters.SoundItemType
import app.alarm.adapters.SoundPickerItem
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.MusicPickerActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RingtoneLoader(
    val activity: MusicPickerActivity,
    val baseItems: List<SoundPickerItem>
) {
    suspend fun load() {
        val ringtoneItems = ArrayList<SoundPickerItem>()
        val activity = this.activity
        val ringtoneManager = RingtoneManager(activity)
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);

        // Construct Ringtone/Sound List
        try {
            // If the query or a row throws one of the caught exceptions, the items collected so
            // far are kept and the list is still updated. A null title makes the !! below throw a
            // NullPointerException, which ends the reading the same way.
            val tempRingtoneCursor = ringtoneManager.getCursor()
                // An empty cursor skips the loop, so only the header row is added after the base
                // items.
                if ((tempRingtoneCursor.getCount() > 0) && tempRingtoneCursor.moveToFirst()) {
                    do {
                        val ringtoneName = tempRingtoneCursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)
                        var ringtoneUri = tempRingtoneCursor.getString(RingtoneManager.URI_COLUMN_INDEX)
                        val ringtoneId = tempRingtoneCursor.getString(RingtoneManager.ID_COLUMN_INDEX)
                        // The item URI is the cursor's URI column, then a slash, then the row id:
                        // a base URI and id 12 give base/12.
                        ringtoneUri = ringtoneUri + "/" + ringtoneId
                        val sound = AlarmSound(ringtoneName!!, ringtoneUri, null)
                        ringtoneItems.add(
                            SoundPickerItem(
                                type = SoundItemType.Sound,
                                titleResId = R.string.empty,
                                soundData = sound
                            )
                        )
                    } while (tempRingtoneCursor.moveToNext())
                }
        } catch (e: IllegalArgumentException) {
        } catch (e: SQLiteException) {
        } catch (e: NullPointerException) {
        }

        withContext(Dispatchers.Main) {
            SoundListUpdater(baseItems, ringtoneItems, activity).update()
        }
    }
}
