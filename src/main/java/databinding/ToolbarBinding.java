/*
 * Wraps an already inflated toolbar view: bind looks up the back button and the title by id inside
 * it and always records kind 25, while the constructor takes the views as given.
 */
package databinding;

import android.view.View;

import com.pelsalor.alarmclock.R;

import androidx.viewbinding.ViewBinding;

/** The views of toolbar (kind 25): its blur view, the back button and the title. */
public final class ToolbarBinding implements ViewBinding {
    public final View rootView;
    public final View ibBack;
    public final View tvTitle;
    public final int kind;

    public ToolbarBinding(View rootView, View ibBack, View tvTitle, int kind) {
        this.rootView = rootView;
        this.ibBack = ibBack;
        this.tvTitle = tvTitle;
        this.kind = kind;
    }

    public static ToolbarBinding bind(View toolbar) {
        // Missing ids leave null in ibBack or tvTitle rather than failing here.
        return new ToolbarBinding(toolbar, toolbar.findViewById(R.id.ib_back), toolbar.findViewById(R.id.tv_title), 25);
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
