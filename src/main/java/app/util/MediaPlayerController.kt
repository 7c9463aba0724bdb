/*
 * Wraps one MediaPlayer as a tap-driven preview player: togglePlay either loads a new uri and
 * prepares it asynchronously, or toggles pause and play on the loaded one. The controller listens
 * to the player's prepared, completion and error events. Every state change goes through setState,
 * which records it and reports it to the callback. The autoStart and stopped flags carry a tap's
 * intent across the asynchronous prepare to onPrepared.
 */
package app.util

import android.media.MediaPlayer
import android.net.Uri
import app.alarm.ui.BannerActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.IOException

class MediaPlayerController(
    val player: MediaPlayer,
    callback: PlaybackCallback
) : MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener {

    private val callback: PlaybackCallback = callback
    var fileName: String = ""
        private set
    private var sourceUri: Uri? = null
    var looping = false
    private var stopped = false
    /**
     * Decides in onPrepared whether the prepared file starts or only reports Paused.
     */
    private var autoStart = false
    private var state = PlaybackEvent.Idle

    init {
        PlaybackEvent.Playing
        player.setOnPreparedListener(this)
        player.setOnCompletionListener(this)
        player.setOnErrorListener(this)
    }

    fun pause() {
        FirebaseCrashlytics.getInstance().log("pause")
        // A player that is not playing is left alone, so no Paused state is reported for it.
        if (player.isPlaying) {
            player.pause()
            setState(PlaybackEvent.Paused)
        }
    }

    fun prepare() {
        FirebaseCrashlytics.getInstance().log("prepare")
        try {
            // prepareAsync throws IllegalStateException outside the initialized or stopped states,
            // and that case resets the controller to Idle.
            player.prepareAsync()
            setState(PlaybackEvent.Preparing)
        } catch (e: IllegalStateException) {
            reset()
        }
    }

    fun release() {
        FirebaseCrashlytics.getInstance().log("release")
        // A playing player reports Stopped before Released. If stop throws, the player is reset
        // instead and only Released is reported.
        if (player.isPlaying) {
            FirebaseCrashlytics.getInstance().log("stopPlayer")
            try {
                player.stop()
                stopped = true
                setState(PlaybackEvent.Stopped)
            } catch (e: IllegalStateException) {
                player.reset()
            }
        }
        player.release()
        setState(PlaybackEvent.Released)
    }

    fun reset() {
        FirebaseCrashlytics.getInstance().log("resetPlayer")
        // Returns the player to idle and clears the loaded uri, so the next togglePlay treats any
        // uri as new.
        player.reset()
        stopped = false
        fileName = ""
        sourceUri = null
        setState(PlaybackEvent.Idle)
    }

    fun setState(mediaPlayerState: PlaybackEvent) {
        state = mediaPlayerState
        callback.onStateChanged(mediaPlayerState)
    }

    fun togglePlay(
        activity: BannerActivity,
        fileName: String,
        newUri: Uri,
        isLooping: Boolean
    ) {
        FirebaseCrashlytics.getInstance().log("togglePlay_" + fileName)
        looping = isLooping
        // Uri equality, not the fileName, decides whether a tap toggles the current sound or loads
        // another.
        val sameFile = newUri == sourceUri
        if (sameFile) {
            FirebaseCrashlytics.getInstance().log("togglePlay")
            // A stopped player must be prepared again before it can start, and onPrepared then
            // reports the state. A tap while the file is still preparing only decides whether
            // onPrepared starts it.
            if (stopped) {
                prepare()
            } else if (state == PlaybackEvent.Preparing) {
                autoStart = !autoStart
            } else {
                if (player.isPlaying) {
                    player.pause()
                    setState(PlaybackEvent.Paused)
                } else {
                    player.start()
                    setState(PlaybackEvent.Playing)
                }
            }
        } else {
            // A newly chosen file always starts once it is prepared.
            autoStart = true
            FirebaseCrashlytics.getInstance().log("prepareFile_$fileName")
            if (newUri != sourceUri) {
                try {
                    // reset comes first because setDataSource is accepted only in the idle state.
                    // reset also clears fileName, so the new name is stored after it.
                    reset()
                    this.fileName = fileName
                    sourceUri = newUri
                    player.setDataSource(activity, newUri)
                    prepare()
                } catch (e: IOException) {
                    // The failed uri is cleared, so a repeat tap opens it again instead of
                    // starting an unprepared player.
                    reset()
                }
            }
        }
    }

    override fun onCompletion(mediaPlayer: MediaPlayer) {
        FirebaseCrashlytics.getInstance().log("onCompletion")
        if (looping) {
            // Looping restarts here without a state change, so the callback keeps its last report
            // of Playing.
            player.start()
        } else {
            setState(PlaybackEvent.NeedsNextFile)
        }
    }

    override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
        FirebaseCrashlytics.getInstance().log("onError_what_" + what + "_extra_" + extra)
        // Returning true marks the error as handled, so the player does not also call
        // onCompletion, and reset reports Idle.
        reset()
        return true
    }

    override fun onPrepared(mediaPlayer: MediaPlayer) {
        FirebaseCrashlytics.getInstance().log("onPrepared")
        stopped = false
        if (autoStart) {
            player.start()
            setState(PlaybackEvent.Playing)
        } else {
            setState(PlaybackEvent.Paused)
        }
    }
}
