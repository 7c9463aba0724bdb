/*
 * Holds the countdown picker dialog's FrameLayout root and three children typed only as View, so
 * callers cast them before widget calls; the constructor stores each one unchecked and getRoot
 * returns the root.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/** The views of dialog_timer_countdown_picker (kind 24): the OK button, the hours and the minutes picker. */
public final class DialogTimerCountdownPickerBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final View bOk;
    public final View npHours;
    public final View npMinutes;
    public final int kind;

    public DialogTimerCountdownPickerBinding(FrameLayout rootView, View bOk, View npHours, View npMinutes, int kind) {
        this.rootView = rootView;
        this.bOk = bOk;
        this.npHours = npHours;
        this.npMinutes = npMinutes;
        this.kind = kind;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
