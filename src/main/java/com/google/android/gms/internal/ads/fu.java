package com.google.android.gms.internal.ads;

import android.view.View;
import android.widget.FrameLayout;

import com.pelsalor.alarmclock.R;

import androidx.viewbinding.ViewBinding;

/** The timer picker dialog's layout (kind 24): d the OK button, e_3 the hours and f the minutes picker. */
public final class fu implements ViewBinding {
    public final FrameLayout root;
    public final View d;
    public final View e_3;
    public final View f;
    public final int kind;

    public fu(FrameLayout root, View d, View e_3, View f, int kind) {
        this.root = root;
        this.d = d;
        this.e_3 = e_3;
        this.f = f;
        this.kind = kind;
    }

    /** The toolbar layout (kind 25): d its blur view, e_3 the back button and f the title. */
    public static fu f(View toolbar) {
        return new fu(null, toolbar, toolbar.findViewById(R.id.ib_back), toolbar.findViewById(R.id.tv_title), 25);
    }

    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
