/*
 * Holds a background tile's ConstraintLayout root, its five children as plain View fields and a
 * caller-given kind; getRoot returns the root.
 */
package databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** A background tile (kind 6). */
public final class ItemThemeBgBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final View ibDeleteUserPickedBg;
    public final View ivAddBg;
    public final View ivCover;
    public final View ivPremium;
    public final View ivSelectedBorder;
    public final int kind;

    /**
     * The five child views share one type, so position alone maps ibDeleteUserPickedBg, ivAddBg,
     * ivCover, ivPremium and ivSelectedBorder, and a swapped argument still compiles.
     */
    public ItemThemeBgBinding(ConstraintLayout rootView, View ibDeleteUserPickedBg, View ivAddBg, View ivCover, View ivPremium,
            View ivSelectedBorder, int kind) {
        this.rootView = rootView;
        this.ibDeleteUserPickedBg = ibDeleteUserPickedBg;
        this.ivAddBg = ivAddBg;
        this.ivCover = ivCover;
        this.ivPremium = ivPremium;
        this.ivSelectedBorder = ivSelectedBorder;
        this.kind = kind;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
