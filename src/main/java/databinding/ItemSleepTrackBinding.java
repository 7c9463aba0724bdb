/*
 * Inflates the sleep track row and resolves its nine child views by id into typed fields, once, in
 * the private constructor. inflate is therefore the only way to build one, and getRoot returns the
 * inflated view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.pelsalor.alarmclock.R;
import com.pelsalor.alarmclock.view.ProgressGauge;

/** The views of item_sleep_track. */
public final class ItemSleepTrackBinding implements ViewBinding {
    public final View root;
    public final TextView tvName;
    public final TextView tvCategory;
    public final ImageView ivStatus;
    public final ImageView ivFavorite;
    public final ImageView ivPremium;
    public final LottieAnimationView playing;
    public final ProgressGauge gaugeProgress;
    public final TextView tvProgress;
    public final View vDividerPick;

    private ItemSleepTrackBinding(View root) {
        this.root = root;
        // A missing id leaves null in its final field, which fails only when a caller uses it.
        tvName = root.findViewById(R.id.tvName);
        tvCategory = root.findViewById(R.id.tvCategory);
        ivStatus = root.findViewById(R.id.ivStatus);
        ivFavorite = root.findViewById(R.id.ivFavorite);
        ivPremium = root.findViewById(R.id.ivPremium);
        playing = root.findViewById(R.id.playing);
        gaugeProgress = root.findViewById(R.id.gaugeProgress);
        tvProgress = root.findViewById(R.id.tvProgress);
        vDividerPick = root.findViewById(R.id.vDividerPick);
    }

    public static ItemSleepTrackBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, LayoutInflater returns the parent instead of the row, and the
        // lookups then search the parent.
        return new ItemSleepTrackBinding(inflater.inflate(R.layout.item_sleep_track, parent, attachToParent));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
