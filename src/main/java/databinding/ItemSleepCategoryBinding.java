package databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/** The views of item_sleep_category (kind 25): the tile, its cover, the "new" badge and the name. */
public final class ItemSleepCategoryBinding implements ViewBinding {
    public final View rootView;
    public final View ivCover;
    public final View ivNew;
    public final View tvName;
    public final int kind;

    public ItemSleepCategoryBinding(View rootView, View ivCover, View ivNew, View tvName, int kind) {
        this.rootView = rootView;
        this.ivCover = ivCover;
        this.ivNew = ivNew;
        this.tvName = tvName;
        this.kind = kind;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
