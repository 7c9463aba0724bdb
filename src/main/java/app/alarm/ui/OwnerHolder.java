package app.alarm.ui;

/**
 * Holds a SleepTrackDownloadListener fixed at construction.
 */
public final class OwnerHolder {
    public final SleepTrackDownloadListener owner;

    public OwnerHolder(SleepTrackDownloadListener sleepTrackDownloadListener) {
        this.owner = sleepTrackDownloadListener;
    }
}
