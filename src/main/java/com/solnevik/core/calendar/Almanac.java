package com.solnevik.core.calendar;

import com.solnevik.core.calendar.ganzhi.term.SolarTermTable;

import java.util.Calendar;

/**
 * Chinese lunar date of one day, with the lunar-year table and the conversions behind it.
 * <p>
 * LUNAR_INFO holds one entry per lunar year from 1900 to 2100 (the public astronomical data, new
 * moons and principal terms in China standard time): bits 0-3 the leap month (0 for none), bits
 * 4-15 whether months 12..1 have 30 days, bit 16 whether the leap month has 30 days.
 */
public class Almanac {
    public static final String[] MONTH_NAMES = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
            "十月", "冬月", "腊月"};
    static final String[] DAY_NAMES = {"初一", "初二", "初三", "初四", "初五", "初六", "初七", "初八", "初九", "初十",
            "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
            "廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十"};

    private static final int FIRST_YEAR = 1900;
    /* Julian day number of 1900-01-31, the first day of lunar 1900 */
    private static final long FIRST_DAY = 2415051;
    /**
     * The index is the lunar year minus FIRST_YEAR. There are 201 entries, so a year that fails
     * isSupportedYear throws ArrayIndexOutOfBoundsException in every lookup below.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520,
    };
    /**
     * Built once on first use and only read afterwards; see yearStarts().
     */
    private static long[] yearStarts;

    private int lunarYear;
    private int lunarMonth;
    private int lunarDay;
    private boolean leap;
    private int daysInMonth;
    private long dayNumber;

    public static boolean isSupportedYear(int lunarYear) {
        // The upper bound is exclusive: the last supported year is FIRST_YEAR + LUNAR_INFO.length
        // - 1.
        return lunarYear >= FIRST_YEAR && lunarYear < FIRST_YEAR + LUNAR_INFO.length;
    }

    /**
     * The leap month of the lunar year, 0 when it has none.
     */
    public static int getLeapMonth(int year) {
        return LUNAR_INFO[year - FIRST_YEAR] & 0xf;
    }

    public static int getMonthDays(int year, int month, boolean leap) {
        int info = LUNAR_INFO[year - FIRST_YEAR];
        if (leap) {
            return (info & 0x10000) != 0 ? 30 : 29;
        }
        // Month 1 tests bit 15 (0x8000) and month 12 tests bit 4 (0x10); month must be 1..12.
        return (info & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int getYearDays(int year) {
        int days = 0;
        for (int m = 1; m <= 12; m++) {
            days += getMonthDays(year, m, false);
        }
        // Twelve or thirteen months of 29 or 30 days each, so a year has 348 to 390 days.
        return getLeapMonth(year) > 0 ? days + getMonthDays(year, getLeapMonth(year), true) : days;
    }

    /**
     * starts[i] is the Julian day of lunar new year FIRST_YEAR + i. The extra last slot is the day
     * after the table ends, which is the exclusive bound that fill checks. The lock makes the
     * one-time build visible to every thread.
     */
    private static synchronized long[] yearStarts() {
        if (yearStarts == null) {
            long[] starts = new long[LUNAR_INFO.length + 1];
            starts[0] = FIRST_DAY;
            for (int i = 0; i < LUNAR_INFO.length; i++) {
                starts[i + 1] = starts[i] + getYearDays(FIRST_YEAR + i);
            }
            yearStarts = starts;
        }
        return yearStarts;
    }

    /**
     * Julian day number of a lunar date; a day past the month's end runs on into the next month.
     */
    static long toDayNumber(int year, int month, boolean leap, int day) {
        long dn = yearStarts()[year - FIRST_YEAR];
        int leapMonth = getLeapMonth(year);
        // A leap month follows its ordinary month, so stepping past month m also steps past its
        // leap month.
        for (int m = 1; m < month; m++) {
            dn += getMonthDays(year, m, false);
            if (m == leapMonth) {
                dn += getMonthDays(year, m, true);
            }
        }
        // The leap month comes after the ordinary month of the same number, so those days are
        // skipped first.
        if (leap && month == leapMonth) {
            dn += getMonthDays(year, month, false);
        }
        return dn + day - 1;
    }

    /**
     * Fills this from a Julian day number; days outside the table leave every field 0.
     */
    Almanac fill(long dn) {
        long[] starts = yearStarts();
        dayNumber = dn;
        lunarYear = lunarMonth = lunarDay = daysInMonth = 0;
        leap = false;
        // An out-of-range day still keeps dayNumber, so applyTo can move a calendar back to it.
        if (dn < starts[0] || dn >= starts[starts.length - 1]) {
            return this;
        }
        int i = 0;
        // Linear scan over at most 201 years; starts is ascending.
        while (starts[i + 1] <= dn) {
            i++;
        }
        int year = FIRST_YEAR + i;
        long offset = dn - starts[i];
        int leapMonth = getLeapMonth(year);
        for (int m = 1; m <= 12; m++) {
            // Months are visited in calendar order, with the leap month right after its ordinary
            // month.
            for (int l = 0; l < (m == leapMonth ? 2 : 1); l++) {
                int days = getMonthDays(year, m, l == 1);
                if (offset < days) {
                    lunarYear = year;
                    lunarMonth = m;
                    leap = l == 1;
                    lunarDay = (int) offset + 1;
                    daysInMonth = days;
                    return this;
                }
                offset -= days;
            }
        }
        return this;
    }

    /**
     * Sets the calendar's year, month and day to a Julian day number, keeping its time of day.
     */
    static void setDayNumber(Calendar calendar, long dn) {
        // Inverse of SolarTermTable.julianDayNumber; e.g. dn 2451545 gives 2000-01-01. The month
        // is made zero-based for Calendar.
        long a = dn + 32044;
        long b = (4 * a + 3) / 146097;
        long c = a - 146097 * b / 4;
        long d = (4 * c + 3) / 1461;
        long e = c - 1461 * d / 4;
        long m = (5 * e + 2) / 153;
        calendar.set((int) (100 * b + d - 4800 + m / 10), (int) (m + 3 - 12 * (m / 10)) - 1, (int) (e - (153 * m + 2) / 5 + 1));
    }

    static long dayNumberOf(Calendar calendar) {
        // The calendar's local fields decide the day, so its time zone chooses which lunar day is
        // seen.
        return SolarTermTable.julianDayNumber(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * The lunar date of the builder's day, filled into reuse when one is given.
     */
    public static Almanac of(CalendarBuilder builder, Almanac reuse) {
        // A reuse that is given has all its fields overwritten.
        Almanac almanac = reuse != null ? reuse : new Almanac();
        return almanac.fill(dayNumberOf(builder.getCalendar()));
    }

    /**
     * Moves the builder to the solar day of the almanac, keeping its time of day.
     */
    public static void applyTo(Almanac almanac, CalendarBuilder builder) {
        setDayNumber(builder.getCalendar(), almanac.dayNumber);
    }

    public static LunarCalendar fromLunarDate(int year, int month, boolean leap, int day, int hour, int minute, int second) {
        LunarCalendar calendar = new LunarCalendar();
        // The time is set after the date, and milliseconds are zeroed so equal inputs give equal
        // instants.
        setDayNumber(calendar, toDayNumber(year, month, leap, day));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Key prefix of the lunar festival table: days of a leap month carry "R", so the festivals of
     * the ordinary month are not repeated in it.
     */
    public String getKeyPrefix() {
        return leap ? "R" : "";
    }

    int getLunarYear() {
        return lunarYear;
    }

    public int getLunarMonth() {
        return lunarMonth;
    }

    public int getLunarDay() {
        return lunarDay;
    }

    boolean isLeap() {
        return leap;
    }

    public int getDaysInMonth() {
        return daysInMonth;
    }

    /**
     * Month name as shown on the month's first day, e.g. "正月" or "闰二月".
     */
    public String getMonthLabel() {
        // 0 means fill was given a day outside the table.
        if (lunarMonth == 0) {
            return "";
        }
        return (leap ? "闰" : "") + MONTH_NAMES[lunarMonth - 1];
    }

    /**
     * Day name, e.g. "初二", "十五", "廿三".
     */
    public String getDayLabel() {
        return lunarDay == 0 ? "" : DAY_NAMES[lunarDay - 1];
    }
}
