/*
 * Lists the device's system alarm sounds as SoundData entries in a RecyclerView. It reads them
 * through RingtoneManager's cursor when the view is created. It hands the list to a SoundsAdapter
 * whose listener is this fragment, so taps travel through BaseSoundChooserFragment to the owning
 * dialog.
 */
package com.pelsalor.alarmclock.soundChooserDialog

import android.database.sqlite.SQLiteException
import android.media.RingtoneManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.adapters.SoundsAdapter
import com.pelsalor.alarmclock.data.SoundData

class AlarmSoundChooserFragment : BaseSoundChooserFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_sound_chooser_list, container, false)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)

        val sounds = ArrayList<SoundData>()

        val ringtoneManager = RingtoneManager(context)
        // Limiting the type to alarms makes the cursor return only alarm sounds, not ringtones or
        // notification sounds.
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM)

        try {
            val retCursor = ringtoneManager.cursor

            // An empty cursor skips the loop and leaves the list empty, which still yields a
            // working, blank page.
            if (retCursor.count > 0 && retCursor.moveToFirst()) {
                do {
                    // RingtoneManager's cursor puts the id in column 0, the title in column 1 and
                    // the base URI in column 2.
                    val soundName = retCursor.getString(1)
                    val uri = "${retCursor.getString(2)}/${retCursor.getString(0)}"

                    sounds.add(SoundData(soundName, uri))
                } while (retCursor.moveToNext())
            }
            // No activity manages this cursor, so it is closed once read.
            retCursor.close()
        } catch (e: IllegalArgumentException) {
            // system alarm sounds unavailable, keep the list as it is
        } catch (e: SQLiteException) {
            // system alarm sounds unavailable, keep the list as it is
        }

        // The adapter is only built while the fragment is attached; otherwise no adapter is set.
        activity?.run {
            soundsAdapter = SoundsAdapter(sounds, this)
            soundsAdapter.listener = this@AlarmSoundChooserFragment
            recyclerView.adapter = soundsAdapter
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
