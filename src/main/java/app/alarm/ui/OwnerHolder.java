package app.alarm.ui;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.FileDownloadTask;

/**
 * Holds a SleepTrackDownloadListener fixed at construction.
 */
public final class OwnerHolder implements OnProgressListener<FileDownloadTask.TaskSnapshot> {
    public final SleepTrackDownloadListener owner;

    public OwnerHolder(SleepTrackDownloadListener sleepTrackDownloadListener) {
        this.owner = sleepTrackDownloadListener;
    }

    @Override
    public void onProgress(FileDownloadTask.TaskSnapshot snapshot) {
        owner.invoke(snapshot);
    }
}
