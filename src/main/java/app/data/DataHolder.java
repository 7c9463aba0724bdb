/*
 * One ViewBinding type serves several layouts, told apart by the int kind. Three untyped public
 * slots hold the root view and other parts, and getRoot casts the source slot to the layout class
 * that kind expects.
 */
package app.data;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

import java.io.Serializable;

public final class DataHolder
        implements ViewBinding {
    public final int kind;
    public Object source;
    public Object extras;
    public Object target;

    /**
     * All slots stay null here, so getRoot returns null until source is assigned.
     */
    public DataHolder(int i) {
        this.kind = i;
    }

    /** Kind 2 (the sound picker): its list. */
    public Object getContent() {
        return this.target;
    }

    /** Kind 2 (the sound picker): its toolbar binding. */
    public Object getToolbar() {
        return this.extras;
    }

    @Override
    public View getRoot() {
        // Only kind 3 expects a LinearLayout root. Every other kind, unknown values included,
        // casts to FrameLayout, so a source of the wrong class throws ClassCastException.
        switch (this.kind) {
            case 0:
                return (FrameLayout) this.source;
            case 1:
                return (FrameLayout) this.source;
            case 2:
                return (FrameLayout) this.source;
            case 3:
                return (LinearLayout) this.source;
            case 4:
                return (FrameLayout) this.source;
            default:
                return (FrameLayout) this.source;
        }
    }

    /**
     * The last object becomes the root source. The other four-argument constructor takes the root
     * as its first object instead.
     */
    public DataHolder(Serializable serializable, Object obj, Object obj2, int i) {
        this.kind = i;
        this.target = serializable;
        this.extras = obj;
        this.source = obj2;
    }

    public DataHolder(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.source = obj;
        this.target = obj2;
        this.extras = obj3;
    }

}
