/*
 * Binds one alarm row: a FrameLayout root, which getRoot returns, four children kept as plain View
 * so callers must cast them, and a kind number from the caller.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/** The views of item_alarm. */
public final class AlarmItemBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final View digitalClock;
    public final View rvDaysOfWeek;
    public final View swEnable;
    public final View tvLabel;
    public final int kind;

    /**
     * All four children share the View type, so any order of them compiles.
     */
    public AlarmItemBinding(FrameLayout rootView, View digitalClock, View rvDaysOfWeek, View swEnable, View tvLabel, int kind) {
        this.rootView = rootView;
        this.digitalClock = digitalClock;
        this.rvDaysOfWeek = rvDaysOfWeek;
        this.swEnable = swEnable;
        this.tvLabel = tvLabel;
        this.kind = kind;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
