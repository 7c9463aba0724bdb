/*
 * Each progress snapshot of a Firebase Storage file download is forwarded unchanged to the owner's
 * invoke, once per event, with no filtering or throttling.
 */
package app.alarm.ui;

import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.FileDownloadTask;

/**
 * Hands a sleep track's download progress to its SleepTrackDownloadListener.
 */
public final class SleepTrackProgressListener implements OnProgressListener<FileDownloadTask.TaskSnapshot> {
    public final SleepTrackDownloadListener owner;

    public SleepTrackProgressListener(SleepTrackDownloadListener sleepTrackDownloadListener) {
        this.owner = sleepTrackDownloadListener;
    }

    @Override
    public void onProgress(FileDownloadTask.TaskSnapshot snapshot) {
        owner.invoke(snapshot);
    }
}
