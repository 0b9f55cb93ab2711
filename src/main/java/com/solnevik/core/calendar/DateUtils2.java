/*
 * Static calendar helpers for the default time zone: pattern parsing and formatting, day, month
 * and year comparisons, start and end of day, day and month differences, leap years, relative day
 * text in Chinese, and a lunar date lookup that goes through Almanac. setStartOfDay, setEndOfDay
 * and setCurrentHourOfDay change the Calendar they are given, while getStartOfDay and getEndOfDay
 * work on a copy. All threads share the format cache and one Calendar that getCurrentHour
 * overwrites on each call.
 */
package com.solnevik.core.calendar;

import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils2 {
    /**
     * Maps a pattern string to the formatter built for it, so parseDate builds each pattern's
     * formatter once and reuses it.
     */
    static HashMap<String, SimpleDateFormat> formatCache;
    /**
     * US symbols, so short month and weekday names are English whatever the device locale is.
     */
    private static DateFormatSymbols dateFormatSymbols;
    /**
     * One instance reused by getCurrentHour instead of allocating a Calendar on each call.
     */
    private static Calendar cachedCalendar;

    static {
        formatCache = new HashMap<String, SimpleDateFormat>();
        dateFormatSymbols = DateFormatSymbols.getInstance(Locale.US);
        cachedCalendar = Calendar.getInstance();
    }

    private DateUtils2() {
    }

    public static Calendar parseDate(String dateString, final String dateFormat) {
        // Returns null for a null or empty date or pattern. Parse failures also return null, after
        // the stack trace is printed.
        if (TextUtils.isEmpty(dateString) || TextUtils.isEmpty(dateFormat)) {
            return null;
        }
        SimpleDateFormat formatter = null;
        if (DateUtils2.formatCache.containsKey(dateFormat)) {
            formatter = DateUtils2.formatCache.get(dateFormat);
        }
        if (formatter == null) {
            formatter = new SimpleDateFormat(dateFormat);
            DateUtils2.formatCache.put(dateFormat, formatter);
        }
        try {
            // The parsed instant is put into a default-zone Calendar, so field reads use the local
            // zone.
            final Calendar calendar = Calendar.getInstance();
            final Date parsedDate = formatter.parse(dateString);
            calendar.setTime(parsedDate);
            return calendar;
        }
        catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isSameDay(final Calendar cal1, final Calendar cal2) {
        return isSameMonth(cal1, cal2) && cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isSameMonth(final Calendar cal1, final Calendar cal2) {
        return isSameYear(cal1, cal2) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
    }

    /**
     * Return whether a millis is today.
     */
    public static boolean isToday(long millis) {
        // The instant is compared with the current time by local year, month and day, so the time
        // of day plays no part.
        return isSameDay(fromMillis(millis), Calendar.getInstance());
    }

    public static boolean isSameYear(final Calendar cal1, final Calendar cal2) {
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    /**
     * Changes the argument in place; getStartOfDay is the variant that works on a copy.
     */
    public static void setStartOfDay(final Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    public static void setEndOfDay(final Calendar cal) {
        // The start of the next day, less 1 ms.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MILLISECOND, -1);
    }

    public static String formatTime(String format, final Calendar cal) {
        // Formats the Calendar's instant with the pattern through DateFormatter.
        return DateFormatter.formatMillis(format, cal.getTimeInMillis()).toString();
    }

    public static void setCurrentHourOfDay(final Calendar cal) {
        // A null Calendar is a no-op. Only the hour is replaced, so minutes and seconds stay as
        // they were.
        if (cal == null) {
            return;
        }
        cal.set(Calendar.HOUR_OF_DAY, getCurrentHour());
    }

    public static boolean isAfterDay(final Calendar cal1, final Calendar cal2) {
        // Compares year, then month, then day, ignoring time: Mar 5 23:00 is not after Mar 5
        // 01:00, but Apr 1 is after Mar 31.
        return cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR) || (isSameYear(cal1, cal2) && cal1.get(Calendar.MONTH) > cal2.get(Calendar.MONTH)) || (isSameMonth(cal1, cal2) && cal1.get(Calendar.DAY_OF_MONTH) > cal2.get(Calendar.DAY_OF_MONTH));
    }

    public static boolean isBeforeDay(final Calendar cal1, final Calendar cal2) {
        return cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR) || (isSameYear(cal1, cal2) && cal1.get(Calendar.MONTH) < cal2.get(Calendar.MONTH)) || (isSameMonth(cal1, cal2) && cal1.get(Calendar.DAY_OF_MONTH) < cal2.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Test if the source calendar of time is between the minCal/maxCal.
     *
     * @param minCal boundary calendar1
     * @param maxCal boundary calendar2
     * @param src    source calendar of time
     * @return boolean true if between span
     */
    public static boolean isBetween(final Calendar minCal, final Calendar maxCal, final long src) {
        // A null bound leaves that side open. With both bounds the minimum is inclusive and the
        // maximum exclusive. With only a minimum, src must be strictly later than it.
        if (minCal == null && maxCal == null) {
            return true;
        }
        if (minCal == null) {
            return src < maxCal.getTimeInMillis();
        }
        if (maxCal == null) {
            return src > minCal.getTimeInMillis();
        }
        return src >= minCal.getTimeInMillis() && src < maxCal.getTimeInMillis();
    }

    public static Calendar copyCalendar(final Calendar cal) {
        // Only the instant is copied. The new Calendar takes the default zone and locale from
        // Calendar.getInstance.
        final Calendar newCal = Calendar.getInstance();
        newCal.setTimeInMillis(cal.getTimeInMillis());
        return newCal;
    }

    public static String formatCalendar(final Calendar cal, final String format) {
        // Null Calendar or null pattern gives null. Formatting uses Android's DateFormat pattern
        // rules.
        if (cal == null || format == null) {
            return null;
        }
        return DateFormat.format(format, cal.getTimeInMillis()).toString();
    }

    public static Calendar getStartOfDay(final Calendar cal) {
        final Calendar copy = copyCalendar(cal);
        setStartOfDay(copy);
        return copy;
    }

    public static Calendar getEndOfDay(final Calendar cal) {
        final Calendar copy = copyCalendar(cal);
        setEndOfDay(copy);
        return copy;
    }

    public static int daysBetween(Calendar cal1, Calendar cal2) {
        int factor = 1;
        // Orders the two dates so cal1 is the earlier one, and flips the sign of the result if
        // they were swapped.
        if (cal1.after(cal2)) {
            final Calendar tmp = cal1;
            cal1 = cal2;
            cal2 = tmp;
            factor = -1;
        }
        final int y1 = cal1.get(Calendar.YEAR);
        final int y2 = cal2.get(Calendar.YEAR);
        if (y1 == y2) {
            // Same year: the result is the difference in day of year, so time of day is ignored.
            // Jan 1 23:59 to Jan 2 00:01 counts as 1.
            return (cal2.get(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR)) * factor;
        }
        // Days left in cal1's year plus days into cal2's year. For example, Dec 30 2023 to Jan 2
        // 2024 gives 365 - 364 + 2 = 3.
        int days = cal1.getActualMaximum(Calendar.DAY_OF_YEAR) - cal1.get(Calendar.DAY_OF_YEAR) + cal2.get(Calendar.DAY_OF_YEAR);
        final Calendar start = Calendar.getInstance();
        start.setTimeInMillis(cal1.getTimeInMillis());
        if (y2 - y1 == 1) {
            return days * factor;
        }
        // Whole years between the two end years add 365 or 366 each, using the same leap rule as
        // isLeapYear.
        for (int y = y1 + 1; y < y2; ++y) {
            days += getDaysInYear(y);
        }
        return days * factor;
    }

    public static int monthsBetween(Calendar cal1, Calendar cal2) {
        int f = 1;
        if (cal1.after(cal2)) {
            final Calendar tmp = cal1;
            cal1 = cal2;
            cal2 = tmp;
            f = -1;
        }
        final int y1 = cal1.get(Calendar.YEAR);
        final int y2 = cal2.get(Calendar.YEAR);
        final int m1 = cal1.get(Calendar.MONTH);
        final int m2 = cal2.get(Calendar.MONTH);
        // Counts calendar months only, ignoring days. For example, Nov 30 2023 (month 10) to Feb 1
        // 2024 (month 1) gives 12 + (1 - 10) = 3.
        final int months = (y2 - y1) * 12 + (m2 - m1);
        return months * f;
    }

    public static int yearsBetween(final Calendar cal1, final Calendar cal2) {
        // Signed difference of the year fields. The arguments are not reordered, so an earlier
        // cal2 gives a negative result.
        return cal2.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
    }

    public static int getDaysInYear(final int year) {
        return isLeapYear(year) ? 366 : 365;
    }

    public static boolean isLeapYear(final int year) {
        // After 1582 the Gregorian rule applies: 1900 is not a leap year, 2000 is. For 1582 and
        // earlier, every fourth year is a leap year, so 1500 counts.
        if (year > 1582) {
            return year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);
        }
        return year % 4 == 0;
    }

    public static int getMinutesOfDay(final Date date) {
        // Null gives 0. Otherwise the result is minutes since local midnight, e.g. 13:45 gives
        // 825.
        if (date == null) {
            return 0;
        }
        return date.getHours() * 60 + date.getMinutes();
    }

    public static Date getNextHourStart() {
        final Calendar cal = Calendar.getInstance();
        // Adding one hour before zeroing the minute and second rolls the date over at need: 23:40
        // becomes 00:00 of the next day.
        cal.add(Calendar.HOUR_OF_DAY, 1);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return cal.getTime();
    }

    /**
     * Finds the same lunar date in a following supported year; returns null if there is none.
     */
    public static LunarCalendar findNextLunarDate(final LunarCalendar curDate, final boolean incTomorrow, final boolean allowLeap) {
        final int lunarYear = curDate.getLunarYear();
        final int lunarMonth = curDate.getLunarMonth();
        int dstDay = curDate.getLunarDay();
        boolean isLeap = false;
        boolean found = false;
        int cur = lunarYear + 1;
        // Starts one lunar year after curDate and stops at the first year Almanac no longer
        // supports. Running out of supported years returns null.
        for (; Almanac.isSupportedYear(cur); ++cur) {
            // Without incTomorrow the first following year is always taken: a day past that
            // month's length is cut to the last day, e.g. day 30 becomes 29.
            if (!incTomorrow) {
                if (Almanac.getLeapMonth(cur) == lunarMonth && allowLeap) {
                    isLeap = allowLeap;
                }
                final int monthDays = Almanac.getMonthDays(cur, lunarMonth, isLeap);
                if (monthDays < dstDay) {
                    dstDay = monthDays;
                }
            }
            else {
                // With incTomorrow the day is not cut. Years whose month is too short for the day
                // are skipped until one fits.
                isLeap = Almanac.getLeapMonth(cur) == lunarMonth && allowLeap;
                final int monthDays = Almanac.getMonthDays(cur, lunarMonth, isLeap);
                if (monthDays < dstDay) {
                    continue;
                }
            }
            found = true;
            break;
        }
        if (!found) {
            return null;
        }
        // The lunar year, month, leap flag and day found above are converted back, with the hour,
        // minute and second taken from curDate.
        return Almanac.fromLunarDate(cur, lunarMonth, isLeap, dstDay, curDate.getHour(), curDate.getMinute(), curDate.getSecond());
    }

    public static int getCurrentHour() {
        // Refreshes the shared Calendar to now before reading the hour.
        DateUtils2.cachedCalendar.setTimeInMillis(System.currentTimeMillis());
        return DateUtils2.cachedCalendar.get(Calendar.HOUR_OF_DAY);
    }

    public static String getRelativeDayText(long time) {
        // A positive offset means the time lies in the past. Two days before today gives "2天前",
        // and one day after gives "明天".
        int dayOffset = daysBetween(fromMillis(time), Calendar.getInstance());
        if (dayOffset > 1) {
            return dayOffset + "天前";
        } else if (dayOffset < -1) {
            return Math.abs(dayOffset) + "天后";
        } else if (dayOffset == -1) {
            return "明天";
        } else if (dayOffset == 1) {
            return "昨天";
        }
        return "今天";
    }

    public static String getRelativeTimeText(final long timeInMS, final boolean useBeforeAfter, final String fmt) {
        long nowMS = System.currentTimeMillis();
        final CalendarBuilder nowBuilder = CalendarBuilder.now().setTimeInMillis(nowMS);
        final CalendarBuilder targetBuilder = CalendarBuilder.now().setTimeInMillis(timeInMS);
        // Same local day: without useBeforeAfter the result is just "今天". Otherwise elapsed time
        // is shown in hours, or in minutes under an hour, with "刚刚" under a minute. Later times
        // that day clamp to zero and also show "刚刚". For example, 90 minutes earlier gives "1小时前".
        if (isSameDay(nowBuilder.getCalendar(), targetBuilder.getCalendar())) {
            if (!useBeforeAfter) {
                return "今天";
            }
            long deltaTimeMillis = nowMS - timeInMS;
            int hours = (int) (deltaTimeMillis / 3600000L);
            hours = Math.max(hours, 0);
            if (hours == 0) {
                long mins = deltaTimeMillis / 60000L;
                mins = Math.max(mins, 0L);
                if (mins == 0L) {
                    return "刚刚";
                }
                return mins + "分钟前";
            } else {
                return hours + "小时前";
            }
        } else {
            // Whole-day buckets from the epoch, shifted into the local zone so they are local days.
            long cmpDay = (timeInMS + TimeZone.getDefault().getOffset(timeInMS)) / 86400000L;
            long curDay = (nowMS + TimeZone.getDefault().getOffset(nowMS)) / 86400000L;
            final int deltaDay = (int) (curDay - cmpDay);
            // Equal day buckets here still show elapsed time, but minutes are clamped to at least
            // 1.
            if (deltaDay == 0 && useBeforeAfter) {
                long deltaTimeMillis = nowMS - timeInMS;
                int hours = (int) (deltaTimeMillis / 3600000L);
                hours = Math.max(hours, 0);
                if (hours == 0) {
                    long mins = deltaTimeMillis / 60000L;
                    mins = Math.max(mins, 1L);
                    return mins + "分钟前";
                } else {
                    return hours + "小时前";
                }
            }
            // One bucket back is "昨天" and two is "前天". Any other gap is formatted with fmt.
            if (deltaDay == 1) {
                return "昨天";
            }
            if (deltaDay == 2) {
                return "前天";
            }
            return formatTime(fmt, new LunarCalendar(timeInMS));
        }
    }

    private static <T> T safeGet(T[] arr, int idx) {
        // Returns null for a null or empty array and for any index outside it, rather than
        // throwing.
        if (arr == null || arr.length < 1) {
            return null;
        }
        if (idx < 0 || idx >= arr.length) {
            return null;
        }
        return arr[idx];
    }

    public static String getShortMonth(Calendar cal) {
        if (DateUtils2.dateFormatSymbols == null) {
            return "";
        }
        String[] shortMonths = DateUtils2.dateFormatSymbols.getShortMonths();
        // The short month array is indexed by the 0-based MONTH field, e.g. 0 gives "Jan".
        return safeGet(shortMonths, cal.get(Calendar.MONTH));
    }

    public static String getShortWeekday(Calendar cal) {
        if (DateUtils2.dateFormatSymbols == null) {
            return "";
        }
        String[] shortWeekdays = DateUtils2.dateFormatSymbols.getShortWeekdays();
        // The short weekday array is indexed directly by DAY_OF_WEEK (1 for Sunday to 7 for
        // Saturday), because index 0 of that array is unused.
        return safeGet(shortWeekdays, cal.get(Calendar.DAY_OF_WEEK));
    }

    public static String getDayOfMonthLabel(long timeInMS) {
        LunarCalendar target = new LunarCalendar(timeInMS);
        LunarCalendar now = new LunarCalendar(System.currentTimeMillis());
        // Gives "今" when isSameMonthInYear holds and the days match. Otherwise the day is two
        // digits, e.g. "05".
        if (target.isSameMonthInYear(now) && target.getDayOfMonth() == now.getDayOfMonth()) {
            return "今";
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        return sdf.format(new Date(timeInMS));
    }

    public static boolean isWeekend(Calendar cal) {
        int dow = cal.get(Calendar.DAY_OF_WEEK);
        // Saturday and Sunday count as the weekend, whatever the locale's first day of week is.
        return dow == Calendar.SUNDAY || dow == Calendar.SATURDAY;
    }

    /**
     * Create new Calendar{0,0,0} by year,month,day
     *
     * @param year
     * @param month 0-11
     * @param day day of month
     */
    public static Calendar createCalendar(int year, int month, int day) {
        // Time is set to 00:00:00. The month is 0-based here, unlike CalendarBuilder.setDate.
        return createCalendarWithTime(year, month, day, 0, 0, 0);
    }

    /**
     * @param year
     * @param month  0-11
     * @param day    day of month
     * @param hour   24h
     * @param minute
     * @param second
     */
    public static Calendar createCalendarWithTime(int year, int month, int day, int hour, int minute, int second) {

        // A GregorianCalendar in the default zone and locale is built directly, rather than
        // through Calendar.getInstance.
        return new GregorianCalendar(year, month, day, hour, minute, second);
    }

    public static Calendar fromMillis(long timeInMillis) {
        // A new Calendar in the default zone is set to the given instant. Callers rely on its
        // local fields for day comparisons.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar;
    }

}
