/*
 * Stateless MainState singleton. Equality is by type, so any CreateAlarm equals INSTANCE, and
 * every instance shares one fixed hash code.
 */
package app.alarm.ui;

public final class CreateAlarm extends MainState {
    public static final CreateAlarm INSTANCE = new CreateAlarm();

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof CreateAlarm);
    }

    @Override
    public final int hashCode() {
        return 807957876;
    }

    @Override
    public final String toString() {
        return "CreateAlarm";
    }
}
