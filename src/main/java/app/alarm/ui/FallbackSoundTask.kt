/*
 * Switches the shared alarm player to the bundled fallback ring and starts async looping
 * preparation, holding AlarmSoundHelper.lock throughout. Any failure is logged and swallowed, so
 * the calling coroutine never fails.
 */
package app.alarm.ui

import android.content.ContextWrapper
import android.media.MediaPlayer
import android.util.Log

internal suspend fun runFallbackSound(
    alarmSoundPlayer: MediaPlayer,
    contextWrapper: ContextWrapper,
) {
    try {
        val alarmSoundPlayerMutex = AlarmSoundHelper.lock
        synchronized(alarmSoundPlayerMutex) {
            try {
                alarmSoundPlayer.reset()
            } catch (e: IllegalStateException) {
            }

            val res = contextWrapper.resources
            AlarmSoundHelper.setFallbackSource(alarmSoundPlayer, res)
            AlarmSoundHelper.prepareLooping(alarmSoundPlayer)
        }
    } catch (e: Exception) {
        Log.e("bla", "playFallbackSound failed", e)
    }
}
