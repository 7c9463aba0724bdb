/*
 * Callbacks that carry sound choice and preview playback from list pages through to the dialog's
 * owner.
 */
package com.pelsalor.alarmclock.soundChooserDialog

import android.net.Uri

import com.pelsalor.alarmclock.data.SoundData

interface SoundChooserListener {
    fun onSoundChosen(sound: SoundData?)
    fun onPauseSound()
    fun onPlaySound(ringtone: Uri?)
}
