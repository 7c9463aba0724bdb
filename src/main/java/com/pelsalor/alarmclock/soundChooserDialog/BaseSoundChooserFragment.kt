/*
 * Holds what the three sound chooser pages share: the adapter they build in onCreateView and the
 * listener they forward to. Each page is its own adapter's listener and relays choose, pause and
 * play events to the dialog that owns it.
 */
package com.pelsalor.alarmclock.soundChooserDialog

import android.net.Uri

import androidx.fragment.app.Fragment

import com.pelsalor.alarmclock.adapters.SoundsAdapter
import com.pelsalor.alarmclock.data.SoundData

abstract class BaseSoundChooserFragment : Fragment(), SoundChooserListener {
    lateinit var soundsAdapter: SoundsAdapter
    var listener: SoundChooserListener? = null

    override fun onResume() {
        super.onResume()

        // soundsAdapter is lateinit and is assigned only in onCreateView, so the refresh runs only
        // once a view exists.
        if (view != null) {
            soundsAdapter.notifyDataSetChanged()
        }
    }

    override fun onSoundChosen(sound: SoundData?) {
        listener?.onSoundChosen(sound)
    }

    override fun onPauseSound() {
        listener?.onPauseSound()
    }

    override fun onPlaySound(ringtone: Uri?) {
        // Null URIs are dropped here, so the outer listener only ever receives a real sound to
        // play.
        if (ringtone == null) return
        listener?.onPlaySound(ringtone)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
