// Stand-in for androidx.databinding:viewbinding, which the registry does not serve.
package androidx.viewbinding;

import android.view.View;

/** A generated binding: the root of its layout. */
public interface ViewBinding {
    View getRoot();
}
