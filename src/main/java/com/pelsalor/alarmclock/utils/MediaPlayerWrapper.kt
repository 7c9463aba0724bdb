/*
 * Wraps one MediaPlayer, tracking its playback state and the loaded URI, and reports each state
 * change to the Callback. playFile is the entry point. A new URI resets the player, sets the data
 * source and prepares it asynchronously. onPrepared then either starts playback or leaves it
 * paused, depending on shouldPlayOnPrepared. On completion the track either restarts (when
 * looping) or stops, and an error resets the player to idle and clears the URI. The wrapper
 * registers itself as the player's listeners when constructed, so setting other listeners on the
 * same player would bypass this tracking.
 */
package com.pelsalor.alarmclock.utils

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import java.io.IOException

class MediaPlayerWrapper(val player: MediaPlayer, val callback: Callback) :
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    /**
     * Changed only by this wrapper's methods and listener callbacks, and each change is passed to
     * callback.
     */
    private var state: State = State.Idle
    var curFileUri: Uri? = null
    var isLooping = false
    /**
     * Read by onPrepared. It is set true for each new file and flipped by taps during preparation,
     * and a re-prepare after stop keeps its current value.
     */
    var shouldPlayOnPrepared = false
    /**
     * Set after a successful stop() and cleared by onPrepared and resetPlayer. While it is set, a
     * tap on the same URI re-prepares the player instead of calling start().
     */
    var isStopped = false

    init {
        player.setOnPreparedListener(this)
        player.setOnCompletionListener(this)
        player.setOnErrorListener(this)
    }

    override fun onPrepared(mp: MediaPlayer) {
        Log.d("bla", "mp onPrepared")
        isStopped = false
        if (shouldPlayOnPrepared) {
            player.start()
            state = State.Playing
            callback.onPlayerStateChanged(state)
        } else {
            state = State.Paused
            callback.onPlayerStateChanged(state)
        }
    }

    override fun onCompletion(mp: MediaPlayer) {
        Log.d("bla", "mp onCompletion, isLooping = $isLooping")
        if (isLooping) {
            // Calling start() in the completed state plays the track again from the beginning, so
            // looping is handled here rather than by the player.
            player.start()
        } else {
            stopPlayer()
        }
    }

    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        Log.d("bla", "mp onError: what $what, extra: $extra")
        resetPlayer()
        // Returning true marks the error as handled, so the player does not also call
        // onCompletion.
        return true
    }

    fun setVolume(level: Float) {
        player.setPerceptedVolume(level)
    }

    fun stopPlayer() {
        Log.d("bla", "mp stopPlayer")
        try {
            player.stop()
            isStopped = true
            state = State.Stopped
            callback.onPlayerStateChanged(state)
        } catch (e: IllegalStateException) {
            // stop() throws in states that do not allow it, such as idle. reset() returns the
            // player to idle, but state, curFileUri and the callback are left untouched.
            player.reset()
        }
    }

    fun playFile(context: Context, fileName: String, uri: Uri, isLooping: Boolean) {
        this.isLooping = isLooping
        Log.d("bla", "mp playFile: $fileName")
        // Same URI toggles pause and resume. After stop() the player must be prepared again before
        // start(), so a stopped track re-prepares and then plays from the beginning. A tap while
        // the track is still preparing only decides whether onPrepared starts it.
        if (uri == curFileUri) {
            Log.d("bla", "mp togglePlay")
            if (isStopped) {
                prepare()
            } else if (state == State.Preparing) {
                shouldPlayOnPrepared = !shouldPlayOnPrepared
            } else {
                if (player.isPlaying) {
                    player.pause()
                    state = State.Paused
                    callback.onPlayerStateChanged(state)
                } else {
                    player.start()
                    state = State.Playing
                    callback.onPlayerStateChanged(state)
                }
            }
        } else {
            shouldPlayOnPrepared = true
            if (uri != curFileUri) {
                try {
                    resetPlayer()
                    curFileUri = uri
                    player.setDataSource(context, uri)
                    prepare()
                } catch (e: IOException) {
                    // The failed URI is cleared, so a repeat tap opens it again instead of
                    // starting an idle player.
                    resetPlayer()
                }
            }
        }
    }

    fun prepare() {
        // prepareAsync returns at once and the result arrives later in onPrepared or onError.
        // Until then state stays Preparing, so taps only flip shouldPlayOnPrepared.
        player.prepareAsync()
        state = State.Preparing
        callback.onPlayerStateChanged(state)
    }

    fun resetPlayer() {
        Log.d("bla", "mp resetPlayer")
        player.reset()
        isStopped = false
        // With no current URI, the next playFile treats any URI as new and loads it fresh.
        curFileUri = null
        state = State.Idle
        callback.onPlayerStateChanged(state)
    }

    interface Callback {
        fun onPlayerStateChanged(state: State)
    }

    enum class State {
        Playing, Paused, Stopped, Idle, Released, Preparing
    }
}
