/*
 * Loads a user-chosen sound URI into the shared alarm player and starts async looping preparation.
 * If anything fails, it falls back to the bundled ring. The URI is first probed by opening and
 * closing a stream. A null stream or any exception turns into an IOException, which takes the same
 * fallback path as a failing setDataSource or prepare.
 */
package app.alarm.ui

import android.content.ContextWrapper
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import java.io.IOException

internal suspend fun runSoundResource(
    contextWrapper: ContextWrapper,
    soundUri: Uri,
    alarmSoundPlayer: MediaPlayer,
) {
    try {
        // The probe runs before the lock is taken, so a slow content provider does not block
        // stopping or volume changes.
        val available = try {
            contextWrapper.contentResolver.openInputStream(soundUri)?.use { true } ?: false
        } catch (e: Exception) {
            false
        }
        if (!available) {
            throw IOException("File is not accessible: $soundUri")
        }

        val alarmSoundPlayerMutex = AlarmSoundHelper.lock
        synchronized(alarmSoundPlayerMutex) {
            try {
                alarmSoundPlayer.reset()
            } catch (e: IllegalStateException) {
            }

            alarmSoundPlayer.setDataSource(contextWrapper, soundUri)
            AlarmSoundHelper.prepareLooping(alarmSoundPlayer)
        }
    } catch (e: Exception) {
        val alarmSoundPlayerMutex = AlarmSoundHelper.lock
        synchronized(alarmSoundPlayerMutex) {
            try {
                try {
                    alarmSoundPlayer.reset()
                } catch (stateException: IllegalStateException) {
                }

                val res = contextWrapper.resources
                AlarmSoundHelper.setFallbackSource(alarmSoundPlayer, res)
                AlarmSoundHelper.prepareLooping(alarmSoundPlayer)
            } catch (fallbackException: Exception) {
                // If the fallback also fails, the error is only logged and the alarm has no sound.
                Log.e("bla", "playSound recovery failed", fallbackException)
            }
        }
    }
}
