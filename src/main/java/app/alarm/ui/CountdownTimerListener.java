/*
 * CountDownTimer that ticks once per second; the constructor used fixes its role, kind 0 for
 * MainActivity and kind 1 for SleepTimerActivity. For kind 0, each tick writes the remaining time
 * as hours, minutes and seconds into the main screen's timer text, and finishing calls
 * updateCountdown. For kind 1, each tick stores the remaining millis, refreshes the text and
 * adjusts the volume. Finishing then zeroes the timer and pauses the player.
 */
package app.alarm.ui;

import android.os.CountDownTimer;

import com.pelsalor.alarmclock.R;
import com.pelsalor.alarmclock.activity.MainActivity;
import com.pelsalor.alarmclock.activity.SleepTimerActivity;
import databinding.ActivityMainBinding;

public final class CountdownTimerListener extends CountDownTimer {
    public final BannerActivity activity;
    public final int kind;

    public CountdownTimerListener(long millis, MainActivity mainActivity) {
        super(millis, 1000L);
        this.kind = 0;
        this.activity = mainActivity;
    }

    @Override
    public final void onFinish() {
        BannerActivity bannerActivity = this.activity;
        switch (this.kind) {
            case 0:
                ((MainActivity) bannerActivity).updateCountdown();
                return;
            default:
                SleepTimerActivity sleepTimerActivity = (SleepTimerActivity) bannerActivity;
                // Timer millis is set to 0 before updateTimerText, so the text shows zero rather
                // than the value stored by the last tick.
                sleepTimerActivity.setTimerMillis(0L);
                sleepTimerActivity.updateTimerText();
                sleepTimerActivity.getPlayer().pause();
                return;
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        String string;
        int kind = this.kind;
        BannerActivity bannerActivity = this.activity;
        switch (kind) {
            case 0:
                // Split the remaining time into hours, minutes and seconds
                long seconds = (millisUntilFinished / 1000) % 60;
                long totalMinutes = (millisUntilFinished / 1000) / 60;
                long minutes = totalMinutes % 60;
                long hours = totalMinutes / 60;
                MainActivity mainActivity = (MainActivity) bannerActivity;
                ActivityMainBinding binding = mainActivity.getBinding();
                string = mainActivity.getString(R.string.timer_time, Long.valueOf(hours), Long.valueOf(minutes), Long.valueOf(seconds));
                binding.tvTimer.setText(string);
                return;
            default:
                SleepTimerActivity sleepTimerActivity = (SleepTimerActivity) bannerActivity;
                sleepTimerActivity.setTimerMillis(millisUntilFinished);
                sleepTimerActivity.updateTimerText();
                SleepTimerActivity.adjustVolumeForTimer(sleepTimerActivity);
                return;
        }
    }

    public CountdownTimerListener(SleepTimerActivity sleepTimerActivity, long millis) {
        super(millis, 1000L);
        this.kind = 1;
        this.activity = sleepTimerActivity;
    }
}
