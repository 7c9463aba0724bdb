/*
 * Handles the two buttons of the ringing-alarm screen, chosen by kind: 0 snoozes and any other
 * value dismisses. Both paths stop the foreground alarm service. Snooze closes the activity 100 ms
 * later through AlarmActivityRunnable kind 0. Dismiss launches setupAlarm for the alarm on the
 * main dispatcher and finishes at once.
 */
package app.alarm.ui;

import android.util.Log;
import android.view.View;

import alarm.Alarm;
import com.pelsalor.alarmclock.activity.AlarmActivity;
import repository.AlarmRepository;
import common.AlarmServiceUtil;

public final class AlarmActivityClickListener implements View.OnClickListener {
    public final AlarmActivity activity;
    public final int kind;

    public AlarmActivityClickListener(AlarmActivity alarmActivity, int i) {
        this.kind = i;
        this.activity = alarmActivity;
    }

    @Override
    public final void onClick(View view) {
        AlarmActivity alarmActivity = this.activity;
        switch (this.kind) {
            case 0:
                Log.d("AlarmActivity", "Snooze button pressed for alarm " + alarmActivity.alarmId);
                // A null alarm skips scheduling the snooze, but the service is still stopped and
                // the screen still closes.
                Alarm snoozedAlarm = alarmActivity.alarm;
                if (snoozedAlarm != null) {
                    AlarmRepository.app().scheduleSnooze(alarmActivity, snoozedAlarm);
                    Log.d("AlarmActivity", "Snooze alarm set for " + snoozedAlarm.snoozeMinutes + " minutes");
                }
                AlarmServiceUtil.stopAlarmService(alarmActivity);
                Log.d("AlarmActivity", "ForegroundAlarmService stopped");
                // Closing is posted on the activity's handler instead of finishing here, so it
                // runs 100 ms after the service stop request.
                alarmActivity.handler.postDelayed(new AlarmActivityRunnable(alarmActivity, 0), 100L);
                return;
            default:
                Alarm dismissedAlarm = alarmActivity.alarm;
                if (dismissedAlarm != null) {
                    // Launched in GlobalScope, so finishing the activity a few lines below does
                    // not cancel it.
                    kotlinx.coroutines.BuildersKt.launch(kotlinx.coroutines.GlobalScope.INSTANCE, kotlinx.coroutines.Dispatchers.getMain(),
                            kotlinx.coroutines.CoroutineStart.DEFAULT,
                            (scope, continuation) -> AlarmSetupCoroutineKt.setupAlarm(alarmActivity, dismissedAlarm, continuation));
                }
                Log.d("AlarmActivity", "Dismiss button pressed for alarm " + alarmActivity.alarmId);
                AlarmServiceUtil.stopAlarmService(alarmActivity);
                Log.d("AlarmActivity", "ForegroundAlarmService stopped in dismiss");
                alarmActivity.finish();
                return;
        }
    }
}
