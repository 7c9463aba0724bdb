/*
 * A MainState value pairing an alarm with an int position, both fixed at construction.
 */
package app.alarm.ui;

import alarm.Alarm;

public final class AlarmWithIndex extends MainState {
    public final Alarm alarm;
    public final int position;

    public AlarmWithIndex(Alarm alarm, int position) {
        this.alarm = alarm;
        this.position = position;
    }
}
