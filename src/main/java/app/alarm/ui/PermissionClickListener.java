/*
 * Click listener for PermissionFlow's prompts, chosen by kind. Kind 0 asks the system for the
 * notification permission and counts each request in shared preferences. Any other kind walks
 * notifications, overlay drawing and exact alarms in that order and asks for the first one
 * missing. When none is missing, it reports that all are granted.
 */
package app.alarm.ui;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;

import com.pelsalor.alarmclock.activity.MainActivity;
import repository.AlarmRepository;
import app.alarm.support.AlarmSupportHelper;
import app.util.AppUtils;

public final class PermissionClickListener implements View.OnClickListener {
    public final PermissionFlow owner;
    public final int kind;

    public PermissionClickListener(PermissionFlow permissionFlow, int i) {
        this.kind = i;
        this.owner = permissionFlow;
    }

    @Override
    public final void onClick(View view) {
        PermissionFlow flow = this.owner;
        switch (this.kind) {
            case 0:
                flow.notificationRequested = true;
                flow.notificationLauncher.launch("android.permission.POST_NOTIFICATIONS");
                AlarmSupportHelper settings = AlarmRepository.helper();
                // The counter is read with a default of 0, so the first request stores 1.
                settings.setIntPref("post_request_count", settings.getSharedPreferences().getInt("post_request_count", 0) + 1);
                break;
            default:
                // Ask for the next missing permission in order
                MainActivity mainActivity = flow.activity;
                if (!AppUtils.INSTANCE.canPostNotifications(mainActivity)) {
                    // waitingForSettings is set only on the notification step; the overlay and
                    // exact-alarm steps leave it as it is.
                    flow.waitingForSettings = true;
                    flow.requestNotificationPermission();
                    break;
                } else if (!Settings.canDrawOverlays(mainActivity)) {
                    flow.requestOverlayPermission();
                    break;
                } else if (!AppUtils.INSTANCE.canScheduleAlarms(mainActivity)) {
                    flow.requestExactAlarmPermission();
                    break;
                } else {
                    flow.onAllPermissionsGranted();
                    break;
                }
        }
    }
}
