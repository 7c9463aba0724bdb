/*
 * Holds one static value built from every DayOfWeek constant at class load.
 */
package app.alarm.ui;

import j$.time.DayOfWeek;

public abstract class WeekDays {
    public static final s9.b_2 daysOfWeek = ob.l_2.b(DayOfWeek.values());
}
