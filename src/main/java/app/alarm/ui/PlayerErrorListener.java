package app.alarm.ui;

import android.media.MediaPlayer;

import com.pelsalor.alarmclock.activity.DetailsActivity;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final DetailsActivity activity;

    public PlayerErrorListener(DetailsActivity detailsActivity) {
        this.activity = detailsActivity;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        DetailsActivity detailsActivity = this.activity;
        // The failed player is released and the preview reference cleared; stop() is not valid in
        // the Error state. Returning true marks the error handled, so no completion callback
        // follows.
        mediaPlayer.release();
        detailsActivity.previewPlayer = null;
        return true;
    }
}
