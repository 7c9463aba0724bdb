/*
 * Holds the ringing screen's views, each looked up once by id from the inflated root, with the
 * theme background image in its own nested holder. Instances are made only through inflate, which
 * inflates without a parent, so the caller attaches the root, for example with
 * setContentView(getRoot()).
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.pelsalor.alarmclock.R;
import com.pelsalor.alarmclock.view.DigitalClock;

/** The views of activity_alarm, the ringing screen. */
public final class ActivityAlarmBinding implements ViewBinding {
    public final View root;
    public final BgBinding bgBinding;
    public final DigitalClock alertDigitalClock;
    public final TextView tvAlarmName;
    public final TextView tvDate;
    public final Button alertButtonSnooze;
    public final Button alertButtonDismiss;

    /**
     * findViewById returns null for an id missing from the layout, and that null is stored in the
     * field as is.
     */
    private ActivityAlarmBinding(View root) {
        this.root = root;
        bgBinding = new BgBinding(root.findViewById(R.id.image));
        alertDigitalClock = root.findViewById(R.id.alertDigitalClock);
        tvAlarmName = root.findViewById(R.id.tvAlarmName);
        tvDate = root.findViewById(R.id.tvDate);
        alertButtonSnooze = root.findViewById(R.id.alertButtonSnooze);
        alertButtonDismiss = root.findViewById(R.id.alertButtonDismiss);
    }

    public static ActivityAlarmBinding inflate(LayoutInflater inflater) {
        // With no parent and attachToRoot false, the layout's root layout_ attributes are not
        // applied until the caller attaches the view.
        return new ActivityAlarmBinding(inflater.inflate(R.layout.activity_alarm, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }

    /** The theme background behind the screen. */
    public static final class BgBinding {
        public final ImageView image;

        BgBinding(ImageView image) {
            this.image = image;
        }
    }
}
