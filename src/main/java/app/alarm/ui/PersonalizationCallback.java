/*
 * PersonalizationListener implementation that keeps a reference to its PersonalizationActivity and
 * declares no methods of its own.
 */
package app.alarm.ui;

import com.pelsalor.alarmclock.activity.PersonalizationActivity;
import personalization.PersonalizationListener;

public final class PersonalizationCallback implements PersonalizationListener {
    public final PersonalizationActivity activity;

    public PersonalizationCallback(PersonalizationActivity personalizationActivity) {
        this.activity = personalizationActivity;
    }
}
