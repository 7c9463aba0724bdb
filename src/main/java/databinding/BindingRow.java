package databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

/** A row layout of one view under its root (kind 11: a native banner, 12: a feature, 13: a week day). */
public final class BindingRow implements ViewBinding {
    public final int kind;
    public final View root;
    public final View textView;

    public BindingRow(int kind, View root, View textView) {
        this.kind = kind;
        this.root = root;
        this.textView = textView;
    }

    @Override
    public View getRoot() {
        return root;
    }
}
