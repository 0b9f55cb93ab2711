package com.solnevik.core.calendar;

import com.solnevik.core.calendar.ganzhi.term.SolarTermTable;
import com.solnevik.core.ganzhi.FourPillars;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A Gregorian calendar that also answers for the Chinese lunar date of its day (lunar years
 * 1900..2100), the solar terms, and the 三伏/数九 days.
 */
public class LunarCalendar extends GregorianCalendar {
    /** Weekday names, index 0 = Sunday. */
    public static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
    public static final String[] NUMBER_NAMES = {"〇", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] FU_NAMES = {"初伏", "中伏", "末伏"};

    /**
     * Caches the lunar date for lunarDayNumber and is refilled whenever the solar day changes.
     */
    private Almanac lunar = new Almanac();
    /**
     * Long.MIN_VALUE is never a real day number, so it forces the next lunar() call to fill.
     */
    private long lunarDayNumber = Long.MIN_VALUE;

    public LunarCalendar() {
        super();
    }

    public LunarCalendar(long timeInMillis) {
        super();
        setTimeInMillis(timeInMillis);
    }

    public LunarCalendar(Calendar calendar) {
        this(calendar.getTimeInMillis());
    }

    /**
     * Midnight of a solar date, month 1..12.
     */
    public LunarCalendar(int year, int month, int day) {
        // The month is 1-based here, unlike in GregorianCalendar.
        super(year, month - 1, day);
    }

    /**
     * Midnight of the zero-based day of a solar year.
     */
    public LunarCalendar(int year, int zeroBasedDayOfYear) {
        // Day 0 is January 1. Lenient setting lets days past the year's end roll into the next
        // year.
        super(year, 0, 1);
        set(Calendar.DAY_OF_YEAR, zeroBasedDayOfYear + 1);
    }

    public static LunarCalendar newInstance() {
        return new LunarCalendar();
    }

    public static LunarCalendar freshInstance() {
        return new LunarCalendar();
    }

    public static LunarCalendar now() {
        return new LunarCalendar();
    }

    public static LunarCalendar from(Calendar calendar) {
        return new LunarCalendar(calendar);
    }

    @Override
    public LunarCalendar clone() {
        // super.clone copies field references, so without a new Almanac both calendars would share
        // and overwrite one cache.
        LunarCalendar copy = (LunarCalendar) super.clone();
        copy.lunar = new Almanac();
        copy.lunarDayNumber = Long.MIN_VALUE;
        return copy;
    }

    private Almanac lunar() {
        // Recomputed on each call from the solar fields, so any set or add is picked up without
        // syncLunar.
        long dn = Almanac.dayNumberOf(this);
        if (dn != lunarDayNumber) {
            lunar.fill(dn);
            lunarDayNumber = dn;
        }
        return lunar;
    }

    /**
     * Reads the lunar date again from the solar day.
     */
    public void syncLunar() {
        lunarDayNumber = Long.MIN_VALUE;
        lunar();
    }

    private void moveToLunar(int year, int month, boolean leap, int day) {
        Almanac.setDayNumber(this, Almanac.toDayNumber(year, month, leap, day));
    }

    /**
     * The day is not clamped: past the month's end it runs into the next month. Throws when the
     * current day is outside the lunar table, because the year is then 0.
     */
    public void setLunarDay(int day) {
        Almanac a = lunar();
        moveToLunar(a.getLunarYear(), a.getLunarMonth(), a.isLeap(), day);
    }

    /**
     * Keeps the lunar year and day (shortened to the month's length); leap only counts when the
     * year has that leap month.
     */
    public void setLunarMonth(int month, boolean leap) {
        Almanac a = lunar();
        int year = a.getLunarYear();
        // Leap is dropped when the year's leap month is a different month.
        leap = leap && Almanac.getLeapMonth(year) == month;
        // E.g. day 30 moved into a 29-day month becomes 29.
        moveToLunar(year, month, leap, Math.min(a.getLunarDay(), Almanac.getMonthDays(year, month, leap)));
    }

    public void setLunarYear(int year) {
        Almanac a = lunar();
        int month = a.getLunarMonth();
        // Leap is kept only if the new year has a leap month of the same number.
        boolean leap = a.isLeap() && Almanac.getLeapMonth(year) == month;
        moveToLunar(year, month, leap, Math.min(a.getLunarDay(), Almanac.getMonthDays(year, month, leap)));
    }

    public int getLunarYear() {
        return lunar().getLunarYear();
    }

    /**
     * Stem-branch name of the lunar year, e.g. "甲辰".
     */
    public String getLunarYearName() {
        // Offset by 4 so that 1984 gives 1980, which is 0 mod 60: 甲子.
        return FourPillars.ganZhi(getLunarYear() - 4);
    }

    /** The lunar month 1..12, also the field of the 'L' format code. */
    public int getLunarMonth() {
        return lunar().getLunarMonth();
    }

    /** The leap month of the lunar year, 0 if none. */
    public int getLeapMonth() {
        return Almanac.getLeapMonth(getLunarYear());
    }

    /** Number of months in the lunar year, 13 with a leap month. */
    public int getLunarMonthCount() {
        return getLeapMonth() > 0 ? 13 : 12;
    }

    /** Days in the lunar month. */
    public int getLunarMonthDays() {
        return lunar().getDaysInMonth();
    }

    public boolean isLunarLeap() {
        return lunar().isLeap();
    }

    public boolean isLeapMonth() {
        return lunar().isLeap();
    }

    public int getLunarDay() {
        return lunar().getLunarDay();
    }

    public String getLunarDayName() {
        return lunar().getDayLabel();
    }

    /** The lunar month's name without the leap mark, e.g. "正月". */
    public String getLunarMonthName() {
        // Throws outside the lunar table, where the month is 0.
        return Almanac.MONTH_NAMES[lunar().getLunarMonth() - 1];
    }

    public String getMillisecondText() {
        // Locale.US keeps the digits ASCII whatever the default locale is.
        return String.format(Locale.US, "%03d", get(Calendar.MILLISECOND));
    }

    /**
     * Name of the solar term falling on this day, or "".
     */
    public String getSolarTermName() {
        // Up to 24 lookups; SolarTermTable caches the year's term days.
        int day = getZeroBasedDayOfYear();
        for (int i = 0; i < 24; i++) {
            if (SolarTermTable.getTermDayOfYear(getYear(), i) == day) {
                return FourPillars.solarTermNames[i];
            }
        }
        return "";
    }

    /**
     * "初伏", "中伏" or "末伏" on the first day of each: the third and fourth 庚 day from 夏至, and
     * the first 庚 day from 立秋; else "".
     */
    public String getFuText() {
        long dn = Almanac.dayNumberOf(this);
        long yearStart = SolarTermTable.julianDayNumber(getYear(), 1, 1);
        // Term 11 is 夏至 and term 14 is 立秋.
        long summer = firstGengDay(yearStart + SolarTermTable.getTermDayOfYear(getYear(), 11));
        long autumn = firstGengDay(yearStart + SolarTermTable.getTermDayOfYear(getYear(), 14));
        // 庚 days repeat every 10 days, so the third and fourth 庚 days from 夏至 are 20 and 30 days
        // after the first one.
        long[] starts = {summer + 20, summer + 30, autumn};
        for (int i = 0; i < starts.length; i++) {
            if (dn == starts[i]) {
                return FU_NAMES[i];
            }
        }
        return "";
    }

    /**
     * Returns dn itself when it is a 庚 day, else the next 庚 day 1 to 9 days later; e.g. stem 8
     * gives dn + 8.
     */
    private static long firstGengDay(long dn) {
        // The day stem of a Julian day number is (dn + 9) % 10, 6 being 庚.
        return dn + (6 - (dn + 9) % 10 + 10) % 10;
    }

    /**
     * "一九" ... "九九" on the first day of each nine days counted from 冬至; else "".
     */
    public String getNineDayText() {
        long dn = Almanac.dayNumberOf(this);
        int year = getYear();
        long winter = SolarTermTable.julianDayNumber(year, 1, 1) + SolarTermTable.getTermDayOfYear(year, 23);
        // Before this year's 冬至, the count runs from last year's 冬至.
        if (dn < winter) {
            winter = SolarTermTable.julianDayNumber(year - 1, 1, 1) + SolarTermTable.getTermDayOfYear(year - 1, 23);
        }
        long days = dn - winter;
        // Days 0, 9, ..., 72 get a name: day 0 gives "一九" and day 72 gives "九九".
        if (days < 81 && days % 9 == 0) {
            return NUMBER_NAMES[(int) (days / 9) + 1] + "九";
        }
        return "";
    }

    public String getFuAndNineText() {
        String fu = getFuText();
        // A 伏 name takes precedence over a 九 name.
        return fu.isEmpty() ? getNineDayText() : fu;
    }

    /**
     * The month is 1-based; the time of day is kept.
     */
    public LunarCalendar withDate(int year, int month, int day) {
        set(year, month - 1, day);
        return this;
    }

    public int getYear() {
        return get(Calendar.YEAR);
    }

    /** Solar month 1..12. */
    public int getMonth() {
        return get(Calendar.MONTH) + 1;
    }

    public int getDayOfMonth() {
        return get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return get(Calendar.MINUTE);
    }

    public int getSecond() {
        return get(Calendar.SECOND);
    }

    public void setYear(int year) {
        set(Calendar.YEAR, year);
    }

    public int getZeroBasedDayOfYear() {
        return get(Calendar.DAY_OF_YEAR) - 1;
    }

    public boolean isSameMonthInYear(LunarCalendar other) {
        return DateUtils2.isSameMonth(this, other);
    }

    public boolean isToday() {
        return DateUtils2.isSameDay(this, Calendar.getInstance());
    }

    public String getWeekdayShort() {
        return WEEK_NAMES[get(Calendar.DAY_OF_WEEK) - 1];
    }

    public String format(String pattern) {
        return DateFormatter.formatCalendar(pattern, this).toString();
    }

    /**
     * A new calendar days after this one.
     */
    public LunarCalendar plusDays(int days) {
        // The clone carries a fresh lunar cache, and this calendar is left unchanged.
        LunarCalendar copy = clone();
        copy.add(Calendar.DATE, days);
        return copy;
    }

    public LunarCalendar addDays(int days) {
        // Mutates this calendar, unlike plusDays.
        add(Calendar.DATE, days);
        return this;
    }

    public LunarCalendar clearTime() {
        set(Calendar.HOUR_OF_DAY, 0);
        set(Calendar.MINUTE, 0);
        set(Calendar.SECOND, 0);
        set(Calendar.MILLISECOND, 0);
        return this;
    }

    /**
     * Days from other to this one, e.g. -1 when this is the day before other.
     */
    public long daysBetween(LunarCalendar other) {
        return DateUtils2.daysBetween(other, this);
    }
}
