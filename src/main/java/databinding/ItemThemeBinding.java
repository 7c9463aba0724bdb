/*
 * Holds a theme tile's ConstraintLayout root, four child views typed as View and a kind number
 * given by the caller; the constructor stores them unchecked and getRoot returns the root.
 */
package databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** A theme tile (kind 20): cover, edit mark, overlay and selection border. */
public final class ItemThemeBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final View ivCover;
    public final View ivEdit;
    public final View ivOverlay;
    public final View ivSelectedBorder;
    public final int kind;

    /**
     * Children bind by position only, since all four share the View type.
     */
    public ItemThemeBinding(ConstraintLayout rootView, View ivCover, View ivEdit, View ivOverlay, View ivSelectedBorder, int kind) {
        this.rootView = rootView;
        this.ivCover = ivCover;
        this.ivEdit = ivEdit;
        this.ivOverlay = ivOverlay;
        this.ivSelectedBorder = ivSelectedBorder;
        this.kind = kind;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
