/*
 * Click listener for MailActivity whose kind selects the action: 0 starts a review email through
 * AppUtils, and any other value closes the activity.
 */
package app.alarm.ui;

import android.view.View;

import com.pelsalor.alarmclock.activity.MailActivity;
import app.util.AppUtils;

public final class MailClickListener implements View.OnClickListener {
    public final MailActivity activity;
    public final int kind;

    public MailClickListener(MailActivity mailActivity, int i) {
        this.kind = i;
        this.activity = mailActivity;
    }

    @Override
    public final void onClick(View v) {
        MailActivity mailActivity = this.activity;
        switch (this.kind) {
            case 0:
                AppUtils.INSTANCE.sendReviewEmail(mailActivity, "");
                return;
            default:
                // Any kind other than 0, not only 1, finishes the activity.
                mailActivity.finish();
                return;
        }
    }
}
