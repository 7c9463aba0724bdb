/*
 * A MainState value that carries one alarm and nothing else.
 */
package app.alarm.ui;

import alarm.Alarm;

public final class AlarmTapped extends MainState {
    public final Alarm alarm;

    public AlarmTapped(Alarm alarm) {
        this.alarm = alarm;
    }
}
