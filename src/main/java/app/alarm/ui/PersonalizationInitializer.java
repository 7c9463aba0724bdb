/*
 * Lazy initializer for PersonalizationActivity whose kind picks what it builds. Kind 0 builds a
 * Handler on the activity's main looper, and any other value builds a PersonalizationRunnable of
 * kind 1, the volume ramp step.
 */
package app.alarm.ui;

import android.os.Handler;

import com.pelsalor.alarmclock.activity.PersonalizationActivity;

public final class PersonalizationInitializer implements kotlin.jvm.functions.Function0<Object> {
    public final PersonalizationActivity activity;
    public final int kind;

    public PersonalizationInitializer(PersonalizationActivity personalizationActivity, int i) {
        this.kind = i;
        this.activity = personalizationActivity;
    }

    @Override
    public final Object invoke() {
        PersonalizationActivity personalizationActivity = this.activity;
        switch (this.kind) {
            case 0:
                return new Handler(personalizationActivity.getMainLooper());
            default:
                // Each call returns a new instance.
                return new PersonalizationRunnable(personalizationActivity, 1);
        }
    }
}
