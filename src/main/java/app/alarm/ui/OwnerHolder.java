package app.alarm.ui;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.b_2;

/**
 * Holds a SleepTrackDownloadListener fixed at construction.
 */
public final class OwnerHolder implements OnProgressListener<b_2> {
    public final SleepTrackDownloadListener owner;

    public OwnerHolder(SleepTrackDownloadListener sleepTrackDownloadListener) {
        this.owner = sleepTrackDownloadListener;
    }

    @Override
    public void onProgress(b_2 snapshot) {
        owner.invoke(snapshot);
    }
}
