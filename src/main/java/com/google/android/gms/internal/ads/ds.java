package com.google.android.gms.internal.ads;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/** A sleep category tile (kind 25): c_2 its container, d the cover, e the "new" badge, f the name. */
public final class ds implements ViewBinding {
    public final View c_2;
    public final View d;
    public final View e;
    public final View f;
    public final int kind;

    public ds(View c_2, View d, View e, View f, int kind) {
        this.c_2 = c_2;
        this.d = d;
        this.e = e;
        this.f = f;
        this.kind = kind;
    }

    @Override
    public View getRoot() {
        return c_2;
    }
}
