/*
 * Click listener for PersonalizationActivity whose kind picks the action: 0 closes the screen, 1
 * turns on 24-hour time, and any other value turns it off.
 */
package app.alarm.ui;

import android.view.View;

import com.pelsalor.alarmclock.activity.PersonalizationActivity;
import repository.AlarmRepository;

public final class PersonalizationClickListener implements View.OnClickListener {
    public final PersonalizationActivity activity;
    public final int kind;

    public PersonalizationClickListener(PersonalizationActivity personalizationActivity, int i) {
        this.kind = i;
        this.activity = personalizationActivity;
    }

    @Override
    public final void onClick(View view) {
        PersonalizationActivity personalizationActivity = this.activity;
        switch (this.kind) {
            case 0:
                personalizationActivity.finish();
                return;
            case 1:
                // The stored flag and the screen change only when the format actually changes;
                // tapping the choice that is already active does nothing.
                if (!AlarmRepository.helper().is24HourFormat()) {
                    AlarmRepository.helper().setBooleanPref("is24hour", true);
                    personalizationActivity.updateTimeFormat();
                    return;
                }
                return;
            default:
                // Mirror of kind 1: writes false to is24hour only when it is currently true.
                if (AlarmRepository.helper().is24HourFormat()) {
                    AlarmRepository.helper().setBooleanPref("is24hour", false);
                    personalizationActivity.updateTimeFormat();
                    return;
                }
                return;
        }
    }
}
