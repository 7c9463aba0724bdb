/*
 * Holds a dialog layout's FrameLayout root, its single Button and a caller-supplied kind that
 * tells apart the dialogs of this shape; getRoot returns the root unchanged.
 */
package databinding;

import android.widget.Button;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/** A one-button dialog layout (kind 0: appear on top, 1: post notifications). */
public final class ButtonDialogBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final Button button;
    public final int kind;

    public ButtonDialogBinding(FrameLayout rootView, Button button, int kind) {
        this.rootView = rootView;
        this.button = button;
        this.kind = kind;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
