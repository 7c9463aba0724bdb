/*
 * Runnable for PersonalizationActivity. Kind 0 refreshes the activity. Any other kind raises the
 * preview volume from silence to full over rampDuration, reposting itself through the activity's
 * handler.
 */
package app.alarm.ui;

import android.os.SystemClock;

import com.pelsalor.alarmclock.activity.PersonalizationActivity;

public final class PersonalizationRunnable implements Runnable {
    public final PersonalizationActivity activity;
    public final int kind;

    public PersonalizationRunnable(PersonalizationActivity personalizationActivity, int i) {
        this.kind = i;
        this.activity = personalizationActivity;
    }

    @Override
    public final void run() {
        PersonalizationActivity personalizationActivity = this.activity;
        switch (this.kind) {
            case 0:
                personalizationActivity.refresh();
                return;
            default:
                long elapsedRealtime = SystemClock.elapsedRealtime() - personalizationActivity.rampStartTime;
                if (elapsedRealtime < personalizationActivity.rampDuration) {
                    // Volume is elapsed time over rampDuration as a float, so 1500 ms into a 6000
                    // ms ramp gives 0.25; the step reposts every 150 ms.
                    AlarmSoundHelper.setPerceivedVolume(personalizationActivity.getMediaPlayer(), ((float) elapsedRealtime) / personalizationActivity.rampDuration);
                    personalizationActivity.getHandler().postDelayed((Runnable) personalizationActivity.volumeRampRunnable.getValue(), 150L);
                    return;
                } else {
                    // Past the ramp, volume is pinned at 1.0 and nothing is reposted, which stops
                    // the loop.
                    AlarmSoundHelper.setPerceivedVolume(personalizationActivity.getMediaPlayer(), 1.0f);
                    return;
                }
        }
    }
}
