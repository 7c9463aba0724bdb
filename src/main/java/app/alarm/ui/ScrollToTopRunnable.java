/*
 * Runnable that scrolls MainActivity's recycler to its first item and places that item offset
 * pixels from the top.
 */
package app.alarm.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsalor.alarmclock.activity.MainActivity;

public final class ScrollToTopRunnable implements Runnable {
    public final MainActivity activity;
    public final int offset;

    public ScrollToTopRunnable(MainActivity mainActivity, int i) {
        this.activity = mainActivity;
        this.offset = i;
    }

    @Override
    public final void run() {
        RecyclerView.LayoutManager layoutManager = this.activity.getBinding().recycler.getLayoutManager();
        LinearLayoutManager linearLayoutManager = null;
        // A null or non-linear layout manager fails the instanceof check, so the run does nothing;
        // subclasses such as GridLayoutManager still pass.
        if (layoutManager instanceof LinearLayoutManager) {
            linearLayoutManager = (LinearLayoutManager) layoutManager;
        }
        if (linearLayoutManager != null) {
            linearLayoutManager.scrollToPositionWithOffset(0, this.offset);
        }
    }
}
