package com.solnevik.core.calendar;

import com.solnevik.core.ganzhi.FourPillars;

import java.util.Calendar;
import java.util.Date;

/**
 * Fluent wrapper that mutates the Calendar it holds; wrap shares the caller's instance, copyOf
 * works on a new one, and every setter returns this.
 */
public class CalendarBuilder {

    private Calendar calendar;

    private CalendarBuilder(Calendar cal) {
        calendar = cal;
    }

    public static CalendarBuilder copyOf(Calendar origin) {
        return new CalendarBuilder(DateUtils2.copyCalendar(origin));
    }

    public static CalendarBuilder now() {
        return CalendarBuilder.wrap(Calendar.getInstance());
    }

    public static CalendarBuilder wrap(Calendar cal) {
        return new CalendarBuilder(cal);
    }

    /**
     * Checks if this date is on the same day as now, ignoring time.
     *
     * @return true if this date is today
     */
    public boolean isToday() {
        CalendarBuilder other = CalendarBuilder.wrap(Calendar.getInstance());
        return getYear()==other.getYear()&&getMonth() ==other.getMonth() && getDayOfMonth()==other.getDayOfMonth();
    }

    /**
     * Reset hour, minute, second and millisecond to zero.
     */
    public CalendarBuilder clearTime() {
        return setTime(0, 0, 0);
    }

    /**
     * Move to first day of month
     */
    public CalendarBuilder firstDayOfMonth() {
        return setDayOfMonth(1);
    }

    /**
     * Set day of month
     */
    public CalendarBuilder setDayOfMonth(int dayOfMonth) {
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return this;
    }

    /**
     * Set day/month/year.
     *
     * @param year
     * @param month [1-12]
     * @param date  day of month
     */
    public CalendarBuilder setDate(int year, int month, int date) {
        calendar.set(year, month - 1, date);
        return this;
    }

    public CalendarBuilder setDayOfWeek(int dayOfWeek) {
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return this;
    }

    /**
     * set first day of week in Calendar.SUNDAY,Calendar.MONDAY....
     *
     * @param weekday first day of week
     */
    public CalendarBuilder setFirstDayOfWeek(int weekday) {
        calendar.setFirstDayOfWeek(weekday);
        return this;
    }

    /**
     * Set the hour in 24 hour format
     * * eg. 0-23
     */
    public CalendarBuilder setHourOfDay(int hour) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return this;
    }

    public CalendarBuilder applyAlmanac(Almanac almanac) {
        Almanac.applyTo(almanac, this);
        return this;
    }

    public CalendarBuilder setMinute(int minute) {
        calendar.set(Calendar.MINUTE, minute);
        return this;
    }

    public CalendarBuilder setMonth(int month) {
        calendar.set(Calendar.MONTH, month - 1);
        return this;
    }

    public CalendarBuilder setSecond(int second) {
        calendar.set(Calendar.SECOND, second);
        return this;
    }

    public CalendarBuilder setTime(int hour, int minute, int second) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return this;
    }

    /**
     * Set timeInMillis
     */
    public CalendarBuilder setTimeInMillis(long timeInMillis) {
        calendar.setTimeInMillis(timeInMillis);
        return this;
    }

    public CalendarBuilder setYear(int year) {
        calendar.set(Calendar.YEAR, year);
        return this;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public Date getDate() {
        return getCalendar().getTime();
    }

    /**
     * Add days to current date.
     *
     * @param amount days
     */
    public CalendarBuilder addDays(int amount) {
        calendar.add(Calendar.DATE, amount);
        return this;
    }

    /**
     * Add months to current date, keeping the day of month.
     *
     * @param amount months
     */
    public CalendarBuilder addMonths(int amount) {
        return addMonthsClamped(amount, true);
    }

    /**
     * Add month to current date.<br>
     *
     * @param amount      months
     * @param keepDayFlag true to set the previous day of month again after the change,
     *                    false to use Calendar.add directly
     */
    public CalendarBuilder addMonthsClamped(int amount, boolean keepDayFlag) {
        if (keepDayFlag) {
            // Clamps to the length of the target month; e.g. Mar 31 plus one month is Apr 30.
            int dayOfMonth = getDayOfMonth();
            // Moving to day 1 first keeps Calendar.add from rolling a long day such as the 31st
            // into the following month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, amount);
            int maxDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(maxDayOfMonth, dayOfMonth));
        }else {
            calendar.add(Calendar.MONTH, amount);
        }
        return this;
    }

    public int getActualMaximum(int field) {
        return calendar.getActualMaximum(field);
    }

    public int getDayOfMonth() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the number of cells needed to show the month in whole weeks,
     * and moves the calendar to the first day of the first week.
     *
     * @param firstDayOfWeek start from Calendar.SUNDAY......
     */
    public int getCalendarCells(int firstDayOfWeek) {
        // Mutates the calendar: afterwards it points at the first cell of the grid, which may fall
        // in the previous month.
        calendar.setFirstDayOfWeek(firstDayOfWeek);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // e.g. a 31-day month starting on Saturday with Sunday first spans 6 weeks, giving 42
        // cells.
        int num = 7 * calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        // Day of week is set before week 1 so the grid start is resolved against the new first day
        // of week.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        calendar.set(Calendar.WEEK_OF_MONTH, 1);
        return num;
    }

    public int getDayOfWeekInMonth() {
        return calendar.get(Calendar.DAY_OF_WEEK_IN_MONTH);
    }

    public int getZeroBasedDayOfYear() {
        return calendar.get(Calendar.DAY_OF_YEAR) - 1;
    }

    public int getHourOfDay() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int daysBetween(Calendar endDate) {
        return DateUtils2.daysBetween(calendar, endDate);
    }

    public int getChineseHourIndex() {
        // Hour 23 and hour 0 both give index 0; e.g. 1 or 2 o'clock gives (2 or 3)/2 = 1.
        return ((calendar.get(Calendar.HOUR_OF_DAY) + 1) / 2) % 12;
    }

    public Almanac toAlmanac() {
        return Almanac.of(this, null);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public int getMonth() {
        //Calendar的月份从0开始
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getSecond() {
        return calendar.get(Calendar.SECOND);
    }

    /**
     * 是农历相关
     */
    public FourPillars toFourPillars() {
        return FourPillars.fromCalendar(calendar);
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    /**
     * return Timestamp in SECONDS
     */
    public long getTimeInSeconds() {
        return getTimeInMillis() / 1000;
    }


    /**
     * Get the number representing the day of the current week,range[1-7].
     *
     * @return (day of week number)
     */
    public int getDayOfWeek() {
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public String getWeekdayName() {
        int week = getDayOfWeek();
        // DAY_OF_WEEK is 1 for Sunday, so the name table is read from index 0 for Sunday.
        return "周"+LunarCalendar.WEEK_NAMES[week-1];
    }

    /**
     * Gets the week of the year from date
     */
    public int getWeekOfYear() {
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Gets the week of the month from date 
     */
    public int getWeekOfMonth() {
        return calendar.get(Calendar.WEEK_OF_MONTH);
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

}
