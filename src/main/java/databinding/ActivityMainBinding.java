/*
 * Gives the main screen's code typed fields for twelve views of its layout, all set once by the
 * constructor from views the caller has already found. No lookup or inflation happens here, so
 * each field holds exactly what was passed. getRoot returns the CoordinatorLayout given first, as
 * ViewBinding requires.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import eightbitlab.com.blurview.BlurView;

/** The views of activity_main that MainActivity keeps. */
public final class ActivityMainBinding implements ViewBinding {
    public final CoordinatorLayout rootView;
    public final ConstraintLayout activeSnoozeContainer;
    public final Button bStopSnooze;
    public final BlurView blurView;
    /**
     * AdsTest expects this button's bottom margin to match the ad banner's height.
     */
    public final FloatingActionButton fab;
    public final ImageButton ibSettings;
    public final AppCompatImageButton ibSleepTimer;
    public final ImageView ivNew;
    public final ConstraintLayout postPreview;
    public final RecyclerView recycler;
    public final TextView tvTimer;
    /**
     * An ImageView, not a TextView, whatever its prefix.
     */
    public final ImageView tvWarning;

    /**
     * Arguments are taken by position: the two ConstraintLayouts share a type, and so do the two
     * ImageViews, so swapping either pair still compiles but binds the wrong views.
     */
    public ActivityMainBinding(CoordinatorLayout rootView, ConstraintLayout activeSnoozeContainer, Button bStopSnooze,
            BlurView blurView, FloatingActionButton fab, ImageButton ibSettings, AppCompatImageButton ibSleepTimer,
            ImageView ivNew, ConstraintLayout postPreview, RecyclerView recycler, TextView tvTimer, ImageView tvWarning) {
        this.rootView = rootView;
        this.activeSnoozeContainer = activeSnoozeContainer;
        this.bStopSnooze = bStopSnooze;
        this.blurView = blurView;
        this.fab = fab;
        this.ibSettings = ibSettings;
        this.ibSleepTimer = ibSleepTimer;
        this.ivNew = ivNew;
        this.postPreview = postPreview;
        this.recycler = recycler;
        this.tvTimer = tvTimer;
        this.tvWarning = tvWarning;
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
