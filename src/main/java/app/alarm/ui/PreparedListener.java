/*
 * Starts a prepared MediaPlayer silently, at perceived volume zero, under AlarmSoundHelper's lock,
 * ignoring any IllegalStateException the player raises.
 */
package app.alarm.ui;

import android.media.MediaPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        synchronized (AlarmSoundHelper.lock) {
            try {
                mediaPlayer.start();
                AlarmSoundHelper.setPerceivedVolume(mediaPlayer, 0.0f);
            } catch (IllegalStateException ignored) {
            }
        }
    }
}
