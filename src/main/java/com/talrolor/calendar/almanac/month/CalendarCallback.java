/*
 * Callbacks a month calendar host receives: date long press, scroll and selection, loading state,
 * refresh and scroll end.
 */
package com.talrolor.calendar.almanac.month;

import java.util.Calendar;

public interface CalendarCallback {

    void onDateLongPressed(Calendar targetDate);

    void onDateScrolled(Calendar targetDate);

    void onDateSelected(Calendar targetDate);

    void onLoadingChanged(boolean now);

    void onRefresh();

    void onScrollFinished();
}
