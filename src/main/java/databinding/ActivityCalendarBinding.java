/*
 * Holds calendar screen views that the caller has already found and passes in; it does no
 * inflation or lookup, and getRoot returns the first argument.
 */
package databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.kizitonwose.calendarview.CalendarView;

/** The views of the calendar screen. */
public final class ActivityCalendarBinding implements ViewBinding {
    public final View rootView;
    public final View monthTitle;
    public final CalendarView calendarView;
    public final View nextMonthButton;
    public final View previousMonthButton;

    /**
     * The constructor is public and checks nothing, so each field, rootView included, is whatever
     * the caller supplies, null too.
     */
    public ActivityCalendarBinding(View rootView, View monthTitle, CalendarView calendarView, View nextMonthButton,
            View previousMonthButton) {
        this.rootView = rootView;
        this.monthTitle = monthTitle;
        this.calendarView = calendarView;
        this.nextMonthButton = nextMonthButton;
        this.previousMonthButton = previousMonthButton;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
