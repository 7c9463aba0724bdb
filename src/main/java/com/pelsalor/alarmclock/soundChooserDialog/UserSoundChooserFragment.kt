/*
 * Lists music files from the device's shared media store. It runs a single MediaStore query for
 * name, file path and MIME type, then drops AAC files and rows with missing values. It hands the
 * rest to a SoundsAdapter wired back to this fragment. The dialog only creates this page when
 * storage permission is held.
 */
package com.pelsalor.alarmclock.soundChooserDialog

import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.adapters.SoundsAdapter
import com.pelsalor.alarmclock.data.SoundData

class UserSoundChooserFragment : BaseSoundChooserFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = activity ?: return null
        val view = inflater.inflate(R.layout.fragment_sound_chooser_list, container, false)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)

        val sounds = ArrayList<SoundData>()
        val contentResolver = activity.contentResolver

        // The selection keeps only rows that MediaStore flags as music; there is no sort order, so
        // rows come in the provider's default order.
        val cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE),
                "is_music!= 0", null, null)

        // A null cursor leaves the list empty, so the page still shows, just with no entries.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val soundName = cursor.getString(0)
                // The DATA column is the file path, and it is stored as the sound's URI string as
                // is.
                val soundUri = cursor.getString(1)
                val mimeType = cursor.getString(2)

                // AAC is rejected both by MIME type and by the name containing ".aac"; the name
                // check is case-sensitive, so "song.AAC" with another MIME type passes.
                if (soundUri != null && mimeType != null && mimeType != "audio/aac" && soundName != null && soundName.indexOf(".aac") < 0) {
                    sounds.add(SoundData(soundName, soundUri))
                }
            }

            cursor.close()
        }

        activity.run {
            soundsAdapter = SoundsAdapter(sounds, this)
            soundsAdapter.listener = this@UserSoundChooserFragment
            recyclerView.adapter = soundsAdapter
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
