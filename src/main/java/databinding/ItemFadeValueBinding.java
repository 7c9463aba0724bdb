/*
 * Holds a fade step row: rootView, which getRoot returns, a second FrameLayout field named root,
 * and the value view typed as View. Both FrameLayouts come from the caller, so they may be one
 * view or two.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

/** A fade step row (kind 4). */
public final class ItemFadeValueBinding implements ViewBinding {
    public final FrameLayout rootView;
    public final FrameLayout root;
    public final View tvFadeValue;
    public final int kind;

    public ItemFadeValueBinding(FrameLayout rootView, FrameLayout root, View tvFadeValue, int kind) {
        this.rootView = rootView;
        this.root = root;
        this.tvFadeValue = tvFadeValue;
        this.kind = kind;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
