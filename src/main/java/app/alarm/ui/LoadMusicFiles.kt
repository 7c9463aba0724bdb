/*
 * Builds the music picker's list of device audio tracks from MediaStore. load queries the external
 * audio collection and turns each row into an AlarmSound keyed by its content URI. It drops AAC
 * entries and rows without a path, MIME type or name, and keeps only files whose stream actually
 * opens. The work is blocking I/O on the calling thread, which is why SelectPrepickedSound runs it
 * on Dispatchers.IO.
 */
package app.alarm.ui

import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.MusicPickerActivity
import alarm.AlarmSound
import app.alarm.adapters.SoundItemType
import app.alarm.adapters.SoundPickerItem
import java.util.ArrayList

class LoadMusicFiles(private val activity: MusicPickerActivity) {
    fun load(): ArrayList<SoundPickerItem> {
        val items = arrayListOf<SoundPickerItem>()
        val collection =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
            } else {
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }

        val projection =
            arrayOf(
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media._ID,
            )

        // Columns are read by position, so the indexes below must follow the projection order: 0
        // name, 1 path, 2 MIME type, 3 title, 4 id. A null cursor leaves the list empty, and use
        // closes the cursor when the loop ends.
        activity.contentResolver.query(collection, projection, null, null, null)?.use { cursor ->
            val obsProcedure = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

            while (cursor.moveToNext()) {
                val remoteId = cursor.getLong(4)
                val title = cursor.getString(3)
                // A null or blank title falls back to the file name, so a title of "" with the
                // name "a.mp3" gives "a.mp3".
                val displayName =
                    when (true) {
                        title.isNullOrBlank() -> cursor.getString(0)
                        else -> title
                    }

                val url = cursor.getString(1)
                val contentUri = Uri.withAppendedPath(obsProcedure, remoteId.toString())
                val mimeType = cursor.getString(2)

                if(url != null && mimeType != null && mimeType != "audio/aac" && displayName != null && !url.endsWith(".aac")) {
                    val sound = AlarmSound(displayName, contentUri.toString(), displayName)

                    // Check if we can actually access this file before adding it
                    val canAccess = try {
                        // Opening and then closing a stream checks that the file exists and can be
                        // read. A null stream or any exception marks the row as inaccessible, and
                        // it is skipped.
                        contentUri.let { uri ->
                            val inputStream = activity.contentResolver.openInputStream(uri)
                            inputStream?.close()
                            inputStream != null
                        }
                    } catch (_: Exception) {
                        false
                    }

                    if (canAccess) {
                        items.add(SoundPickerItem(SoundItemType.Sound, R.string.empty, sound))
                    } else {
                        Log.d("MusicPicker", "Skipping inaccessible music file: $displayName, uri: $contentUri")
                    }
                }
            }
        }

        return items
    }
}
