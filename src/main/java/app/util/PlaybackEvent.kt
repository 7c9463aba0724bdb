package app.util

/** A change of MediaPlayerController's player, reported to its PlaybackCallback. */
enum class PlaybackEvent {
    Idle,
    Preparing,
    Playing,
    Paused,
    Stopped,
    Released,
    NeedsNextFile
}

interface PlaybackCallback {
    fun onStateChanged(event: PlaybackEvent)
}
