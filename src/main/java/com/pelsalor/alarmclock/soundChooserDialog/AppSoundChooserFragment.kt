/*
 * Lists the sounds bundled as raw resources with the app. It pairs two string arrays by position:
 * one holds resource names and the other holds display titles. Each resource name is turned into
 * an android.resource URI. The result feeds a SoundsAdapter wired back to this fragment, as in the
 * other chooser pages.
 */
package com.pelsalor.alarmclock.soundChooserDialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.adapters.SoundsAdapter
import com.pelsalor.alarmclock.data.SoundData

class AppSoundChooserFragment : BaseSoundChooserFragment() {
    lateinit var mExtraRingtones: Array<String>
    lateinit var mExtraRingtoneTitles: Array<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without an attached activity there are no resources to read, so no view is created.
        val activity = activity ?: return null

        val view = inflater.inflate(R.layout.fragment_sound_chooser_list, container, false)

        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)

        val sounds = ArrayList<SoundData>()

        mExtraRingtones = activity.resources.getStringArray(R.array.extraRingtones)
        // This array must be at least as long as extraRingtones, because titles are looked up by
        // the same index.
        mExtraRingtoneTitles = activity.resources.getStringArray(R.array.extraRingtoneTitles)

        for (mRingtone in mExtraRingtones) {
            val ringtoneID = activity.resources
                    .getIdentifier(mRingtone, "raw", activity.packageName)

            val uri = "android.resource://" + activity.packageName + "/" + ringtoneID

            // indexOf returns the first match, so a name listed twice gets the title of its first
            // occurrence.
            val index = mExtraRingtones.indexOf(mRingtone)
            val soundName = if (index != -1) mExtraRingtoneTitles[index] else ""

            sounds.add(SoundData(soundName, uri))
        }

        activity.run {
            soundsAdapter = SoundsAdapter(sounds, this)
            soundsAdapter.listener = this@AppSoundChooserFragment
            recyclerView.adapter = soundsAdapter
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
