/*
 * Drives the MediaPlayer that sounds an alarm, and builds the intent that opens AlarmActivity.
 * playSound and playFallbackSound hand the work to GlobalScope coroutines on the IO dispatcher, so
 * they return at once. Those tasks reset the player, set a source and call prepareLooping while
 * holding lock. stopAndRelease, setPerceivedVolume and prepareLooping take the same lock, so the
 * tasks' source changes cannot interleave with stopping or volume changes. Calls on a player in
 * the wrong state are caught and logged rather than thrown.
 */
package app.alarm.ui

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import com.pelsalor.alarmclock.R
import com.pelsalor.alarmclock.activity.AlarmActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal object AlarmSoundHelper {

    fun createAlarmIntent(
        context: Context,
        alarmId: Int,
        shouldPlayAlarmSound: Boolean,
    ): Intent = Intent(context, AlarmActivity::class.java).apply {
        // NEW_TASK lets the intent start from a non-activity context. SINGLE_TOP together with
        // CLEAR_TOP hands the intent to an AlarmActivity already on top of the task instead of
        // stacking a second one.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        putExtra("EXTRA_ALARM_ID", alarmId)
        putExtra("EXTRA_SHOULD_PLAY_ALARM_SOUND", shouldPlayAlarmSound)
    }

    /**
     * Errors are not reported to the caller: runSoundResource switches to the bundled fallback
     * ring when the URI fails.
     */
    fun playSound(alarmSoundPlayer: MediaPlayer, contextWrapper: ContextWrapper, soundUri: Uri) {
        GlobalScope.launch(Dispatchers.IO) {
            runSoundResource(contextWrapper, soundUri, alarmSoundPlayer)
        }
    }

    fun playFallbackSound(alarmSoundPlayer: MediaPlayer, contextWrapper: ContextWrapper) {
        GlobalScope.launch(Dispatchers.IO) {
            runFallbackSound(alarmSoundPlayer, contextWrapper)
        }
    }

    fun stopAndRelease(alarmSoundPlayer: MediaPlayer) {
        synchronized(lock) {
            try {
                if (alarmSoundPlayer.isPlaying) {
                    alarmSoundPlayer.stop()
                }
                // Release runs whether or not the player was playing. After it, every further call
                // on this player throws IllegalStateException, and setPerceivedVolume catches
                // that.
                alarmSoundPlayer.release()
            } catch (e: IllegalStateException) {
                Log.e("bla", "stopAndCleanup", e)
            }
        }
    }

    @JvmStatic
    fun setPerceivedVolume(alarmSoundPlayer: MediaPlayer, progress: Float) {
        // Squaring bends the slider curve so low settings stay quiet: progress 0.5 gives volume
        // 0.25, and 1.0 stays 1.0.
        val actualVolume = progress * progress
        synchronized(lock) {
            try {
                alarmSoundPlayer.setVolume(actualVolume, actualVolume)
            } catch (e: IllegalStateException) {
                Log.e("bla", "setPerceptedVolume", e)
            }
        }
    }

    fun setFallbackSource(mediaPlayer: MediaPlayer, resources: Resources) {
        // When openRawResourceFd returns null, the player is neither reset nor given a source.
        resources.openRawResourceFd(R.raw.fallbackring)?.let { afd ->
            try {
                // Reset returns the player to the idle state, where setDataSource is allowed. If
                // the player is released, the exception is ignored and setDataSource below then
                // throws to the caller.
                mediaPlayer.reset()
            } catch (e: IllegalStateException) {
            }
            // The descriptor is closed once setDataSource has taken it, or has failed.
            try {
                mediaPlayer.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            } finally {
                afd.close()
            }
        }
    }

    fun startLooping(mediaPlayer: MediaPlayer) {
        mediaPlayer.setAudioAttributes(
            AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
        )

        mediaPlayer.isLooping = true
        // Unlike prepareLooping, this prepares synchronously on the calling thread and takes no
        // lock.
        mediaPlayer.prepare()
        mediaPlayer.start()
    }

    fun prepareLooping(mediaPlayer: MediaPlayer) {
        synchronized(lock) {
            mediaPlayer.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )

            mediaPlayer.isLooping = true
            mediaPlayer.setOnPreparedListener(PreparedListener())

            try {
                // prepareAsync returns at once, and the listener set above receives the prepared
                // event. If no data source was set, the IllegalStateException is ignored.
                mediaPlayer.prepareAsync()
            } catch (e: IllegalStateException) {
            }
        }
    }
    /**
     * The sound tasks already hold this lock when they call prepareLooping, which locks it again.
     * That works because JVM monitors are reentrant.
     */
    @JvmField
    val lock: Any = Any()
}
