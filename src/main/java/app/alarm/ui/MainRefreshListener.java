package app.alarm.ui;

import android.os.Handler;

import app.alarm.ui2.AlarmAdapter;
import com.pelsalor.alarmclock.activity.MainActivity;
import events.RefreshListener;

public final class MainRefreshListener implements RefreshListener {
    public final MainActivity activity;

    public MainRefreshListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onRefresh() {
        MainActivity mainActivity = this.activity;
        AlarmAdapter adapter = mainActivity.getAdapter();
        adapter.reload();
        adapter.notifyDataSetChanged();
        Handler handler = mainActivity.getHandler();
        TaskRunnable refreshTask = mainActivity.refreshTask;
        // Removing before posting keeps at most one pending refreshTask. Rapid refreshes therefore
        // collapse into one run 100 ms after the last.
        handler.removeCallbacks(refreshTask);
        mainActivity.getHandler().postDelayed(refreshTask, 100L);
        mainActivity.updateTimerView();
    }
}
