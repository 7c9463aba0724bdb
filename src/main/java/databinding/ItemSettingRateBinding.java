/*
 * Holds the settings list's rate row: a LinearLayout root, which getRoot returns, five children
 * typed only as View so callers cast before widget calls, and a caller-given kind.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

/** The rate row of the settings (kind 5). */
public final class ItemSettingRateBinding implements ViewBinding {
    public final LinearLayout rootView;
    public final View bRate;
    public final View etReview;
    public final View ibSendReview;
    public final View rateContainer;
    public final View ratingBar;
    public final int kind;

    /**
     * The five View parameters share one type, so only their order decides which field gets which
     * view.
     */
    public ItemSettingRateBinding(LinearLayout rootView, View bRate, View etReview, View ibSendReview, View rateContainer, View ratingBar, int kind) {
        this.rootView = rootView;
        this.bRate = bRate;
        this.etReview = etReview;
        this.ibSendReview = ibSendReview;
        this.rateContainer = rateContainer;
        this.ratingBar = ratingBar;
        this.kind = kind;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
