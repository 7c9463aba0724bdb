/*
 * Inflates the sleep timer screen without a parent and resolves its fourteen child views by id
 * into typed fields, all in the private constructor, so inflate is the only way to build one.
 * LoadFailureListener reads ibRefreshCategories and pbRefreshing through this binding to swap the
 * refresh button and the spinner after a failed load.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.pelsalor.alarmclock.R;
import com.warkiz.tickseekbar.TickSeekBar;

import eightbitlab.com.blurview.BlurView;

/** The views of activity_sleep_timer. */
public final class SleepTimerBinding implements ViewBinding {
    public final View root;
    public final BlurView blurView;
    public final View sleepTracksVc;
    public final View favoriteSleepTracksVc;
    public final RecyclerView rvCategories;
    public final ImageButton ibRefreshCategories;
    public final ProgressBar pbRefreshing;
    public final TextView tvTrackName;
    public final ImageButton ibFavorite;
    public final ImageButton ibPlay;
    public final ProgressBar pbPlay;
    public final ImageButton ibRepeat;
    public final TextView tvTimer;
    public final TickSeekBar sbVolume;
    public final ImageButton ibMute;

    /**
     * Each findViewById searches the tree under root; a missing id leaves null in the field, which
     * fails only when the field is used.
     */
    private SleepTimerBinding(View root) {
        this.root = root;
        blurView = root.findViewById(R.id.blurView);
        sleepTracksVc = root.findViewById(R.id.sleepTracksVc);
        favoriteSleepTracksVc = root.findViewById(R.id.favoriteSleepTracksVc);
        rvCategories = root.findViewById(R.id.rvCategories);
        ibRefreshCategories = root.findViewById(R.id.ibRefreshCategories);
        pbRefreshing = root.findViewById(R.id.pbRefreshing);
        tvTrackName = root.findViewById(R.id.tvTrackName);
        ibFavorite = root.findViewById(R.id.ibFavorite);
        ibPlay = root.findViewById(R.id.ibPlay);
        pbPlay = root.findViewById(R.id.pbPlay);
        ibRepeat = root.findViewById(R.id.ibRepeat);
        tvTimer = root.findViewById(R.id.tvTimer);
        sbVolume = root.findViewById(R.id.sbVolume);
        ibMute = root.findViewById(R.id.ibMute);
    }

    public static SleepTimerBinding inflate(LayoutInflater inflater) {
        // With a null parent, LayoutInflater returns the layout's own root but drops that root's
        // layout_ attributes, so whoever attaches the view must supply new layout params.
        return new SleepTimerBinding(inflater.inflate(R.layout.activity_sleep_timer, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
