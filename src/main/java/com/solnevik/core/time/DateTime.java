/*
 * Wraps one Calendar in the default time zone and locale, set to the given millisecond; addDays
 * changes it in place and returns this for chaining, and format hands its current instant to
 * DateFormatter.
 */
package com.solnevik.core.time;

import com.solnevik.core.calendar.DateFormatter;

import java.util.Calendar;

/**
 * A mutable point in time with day arithmetic and DateFormatter patterns.
 */
public class DateTime {
    private final Calendar calendar = Calendar.getInstance();

    public DateTime(long timeInMillis) {
        calendar.setTimeInMillis(timeInMillis);
    }

    public static DateTime now() {
        return new DateTime(System.currentTimeMillis());
    }

    public DateTime addDays(int days) {
        calendar.add(Calendar.DATE, days);
        return this;
    }

    public String format(String pattern) {
        return DateFormatter.formatMillis(pattern, calendar.getTimeInMillis()).toString();
    }
}
