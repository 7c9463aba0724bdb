/*
 * Gives the grid span size for each position by asking the sleep timer's category adapter for that
 * item's view type. The lookup holds no state, so each answer follows the adapter's current items.
 */
package app.alarm.ui;

import androidx.recyclerview.widget.GridLayoutManager;

import com.pelsalor.alarmclock.activity.SleepTimerActivity;

public final class HeaderSpanLookup extends GridLayoutManager.SpanSizeLookup {
    public final SleepTimerActivity activity;

    public HeaderSpanLookup(SleepTimerActivity sleepTimerActivity) {
        this.activity = sleepTimerActivity;
    }

    @Override
    public final int getSpanSize(int i) {
        SleepTimerActivity sleepTimerActivity = this.activity;
        // Items of view type 2 take the full row
        return sleepTimerActivity.getCategoryAdapter().getItemViewType(i) == 2 ? 2 : 1;
    }
}
