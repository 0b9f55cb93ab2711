/*
 * An entry built from a Festival takes its display name and uses the same date for both date and
 * displayDate. The empty constructor leaves every field null for the setters to fill. Equality and
 * hash use the title and the date reduced to yyyyMMdd, so time of day and displayDate are ignored.
 * Two entries with one title on the same day, one at 00:00 and one at 08:00, are equal and
 * collapse to one in a HashSet.
 */
package com.talrolor.weather.calendar.provider.model;

import com.solnevik.core.calendar.DateUtils2;
import com.talrolor.weather.calendar.provider.FestivalRepository;

import java.util.Calendar;
import java.util.Objects;

/**
 * One dated event of the year list: a festival or a solar term. Two entries are equal when they
 * have the same title on the same day.
 */
public class CalendarEntry {
    private String title;
    private Calendar date;
    private Calendar displayDate;

    public CalendarEntry() {
    }

    public CalendarEntry(FestivalRepository.Festival festival, Calendar date) {
        this.title = festival.getDisplayName();
        this.date = date;
        // Both fields refer to the one Calendar object, so changing it moves both until
        // setDisplayDate replaces one of them.
        this.displayDate = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void setDisplayDate(Calendar displayDate) {
        this.displayDate = displayDate;
    }

    /**
     * A null date gives a null key, so two undated entries with equal titles are equal.
     */
    private String dayKey() {
        return date == null ? null : DateUtils2.formatCalendar(date, "yyyyMMdd");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CalendarEntry)) {
            return false;
        }
        CalendarEntry other = (CalendarEntry) o;
        return Objects.equals(title, other.title) && Objects.equals(dayKey(), other.dayKey());
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, dayKey());
    }
}
