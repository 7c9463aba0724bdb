/*
 * Callback for alarm state broadcasts that refreshes MainActivity. The adapter reloads and redraws
 * its list, the periodic refresh task is rescheduled, and the countdown is updated.
 */
package app.alarm.ui;

import android.os.Handler;

import app.alarm.adapters.AlarmAdapter;
import com.pelsalor.alarmclock.activity.MainActivity;
import com.pelsalor.alarmclock.receivers.AlarmStateBroadcastReceiver;

public final class MainRefreshListener implements AlarmStateBroadcastReceiver.Callback {
    public final MainActivity activity;

    public MainRefreshListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onAlarmStateChanged() {
        MainActivity mainActivity = this.activity;
        AlarmAdapter adapter = mainActivity.getAdapter();
        adapter.reload();
        adapter.notifyDataSetChanged();
        Handler handler = mainActivity.getHandler();
        Runnable refreshTask = mainActivity.getRefreshRunnable();
        // Removing the pending task first keeps only one copy queued, and that copy then runs 100
        // ms from now.
        handler.removeCallbacks(refreshTask);
        mainActivity.getHandler().postDelayed(refreshTask, 100L);
        mainActivity.updateCountdown();
    }
}
