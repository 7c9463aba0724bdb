/*
 * Runnable posted on AlarmActivity's handler, whose kind picks one of three jobs. Kind 0 finishes
 * the activity after a snooze, and kind 1 reschedules the clock runnable one second later. Any
 * other value steps the alarm volume up from silence.
 */
package app.alarm.ui;

import android.os.SystemClock;
import android.util.Log;

import alarm.Alarm;
import com.pelsalor.alarmclock.activity.AlarmActivity;
import repository.AlarmRepository;

public final class AlarmActivityRunnable implements Runnable {
    public final AlarmActivity activity;
    public final int kind;

    public AlarmActivityRunnable(AlarmActivity alarmActivity, int i) {
        this.kind = i;
        this.activity = alarmActivity;
    }

    @Override
    public final void run() {
        AlarmActivity alarmActivity = this.activity;
        switch (this.kind) {
            case 0:
                Log.d("AlarmActivity", "Closing AlarmActivity after snooze");
                alarmActivity.finish();
                return;
            case 1:
                // Only posts the activity's clock runnable one second ahead and does no update
                // itself.
                alarmActivity.handler.postDelayed(alarmActivity.getClockRunnable(), 1000L);
                return;
            default:
                Alarm alarm = alarmActivity.alarm;
                if (alarm != null) {
                    long elapsedRealtime = SystemClock.elapsedRealtime() - alarmActivity.rampStartTime;
                    // Raise the volume step by step until the ramp duration has passed
                    if (elapsedRealtime < AlarmRepository.helper().getFadeDurationMillis()) {
                        // The level grows linearly with elapsed time, so 7500 ms into a 30000 ms
                        // fade gives a quarter of alarm.volume. It reposts every 150 ms until the
                        // fade is over.
                        AlarmSoundHelper.setPerceivedVolume(alarmActivity.getMediaPlayer(), (alarm.volume * elapsedRealtime) / AlarmRepository.helper().getFadeDurationMillis());
                        alarmActivity.handler.postDelayed(alarmActivity.getVolumeRampRunnable(), 150L);
                    } else {
                        // Once the fade has passed, the full alarm volume is set and no further
                        // step is posted, which ends the loop.
                        AlarmSoundHelper.setPerceivedVolume(alarmActivity.getMediaPlayer(), alarm.volume);
                    }
                }
                return;
        }
    }
}
