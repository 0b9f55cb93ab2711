/*
 * Pins the lunar calendar layer to known days: Gregorian-to-lunar conversion and names, leap
 * months, the next-year lookup, solar terms, the 伏 and 九 counts, the year, month and day pillars,
 * month arithmetic, start and end of day, and the custom format codes. A value built through
 * LunarCalendar, CalendarBuilder or Almanac is read back through another of these classes or
 * through DateUtils2.
 */
package com.solnevik.core.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnevik.core.calendar.ganzhi.term.SolarTermTable;
import com.solnevik.core.ganzhi.FourPillars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Lunar dates, leap months, solar terms and day labels. */
@RunWith(RobolectricTestRunner.class)
public class CalendarLunarTest {

    @Test
    public void solarToLunarAndBack() {
        // LunarCalendar takes a 1-based month, so (2024, 2, 10) is February 10, 正月初一. The
        // GregorianCalendar calls below use Java's 0-based month, where 1 is February.
        LunarCalendar newYear = new LunarCalendar(2024, 2, 10);
        assertEquals(2024, newYear.getLunarYear());
        assertEquals(1, newYear.getLunarMonth());
        assertEquals("初一", newYear.getLunarDayName());
        assertEquals("甲辰", newYear.getLunarYearName());
        assertEquals("正月", CalendarBuilder.copyOf(newYear).toAlmanac().getMonthLabel());
        // 腊月 of 2023 has 30 days
        assertEquals("三十", CalendarBuilder.copyOf(new GregorianCalendar(2024, 1, 9)).toAlmanac().getDayLabel());
        // 正月 of 2070 has 29 days
        assertEquals("二月初一", CalendarBuilder.copyOf(new GregorianCalendar(2070, 2, 12)).toAlmanac().getMonthLabel()
                + CalendarBuilder.copyOf(new GregorianCalendar(2070, 2, 12)).toAlmanac().getDayLabel());

        // March 22 lies in the leap second month, so the leap flag is set, getLeapMonth gives 2
        // and the month label gains 闰.
        LunarCalendar leap = new LunarCalendar(2023, 3, 22);
        assertTrue(leap.isLunarLeap());
        assertEquals(2, leap.getLeapMonth());
        assertEquals("闰二月", CalendarBuilder.copyOf(leap).toAlmanac().getMonthLabel());
        assertTrue(DateUtils2.isSameDay(leap, Almanac.fromLunarDate(2023, 2, true, 1, 8, 0, 0)));
        // the same lunar date one year on
        LunarCalendar next = DateUtils2.findNextLunarDate(newYear, false, false);
        // One lunar year on from 正月初一 is the next 正月初一, which falls in January. Format code NN
        // prints the lunar day and EE the weekday.
        assertEquals("2025-01-29", next.format("yyyy-MM-dd"));
        assertEquals("初一 周三", next.format("NN EE"));
    }

    @Test
    public void solarTermsAndSeasonDays() {
        int qingming = SolarTermTable.getTermDayOfYear(2024, 6);
        assertEquals("04-04", new LunarCalendar(2024, qingming).format("MM-dd"));
        assertEquals("清明", new LunarCalendar(2024, 4, 4).getSolarTermName());
        // A day that starts no term yields an empty string, not null.
        assertEquals("", new LunarCalendar(2024, 4, 5).getSolarTermName());
        assertEquals("初伏", new LunarCalendar(2024, 7, 15).getFuAndNineText());
        assertEquals("末伏", new LunarCalendar(2024, 8, 14).getFuText());
        assertEquals("三九", new LunarCalendar(2025, 1, 8).getFuAndNineText());
        FourPillars pillars = CalendarBuilder.wrap(new GregorianCalendar(2024, 1, 10, 12, 0)).toFourPillars();
        assertEquals("甲辰 丙寅 甲辰", pillars.year + " " + pillars.month + " " + pillars.day);
    }

    @Test
    public void dayArithmeticAndFormatCodes() {
        GregorianCalendar afternoon = new GregorianCalendar(2024, 2, 31, 15, 30);
        // March 31 plus one month clamps to April 30 instead of rolling into May.
        assertEquals("2024-04-30", new LunarCalendar(CalendarBuilder.copyOf(afternoon).addMonths(1).getCalendar()).format("yyyy-MM-dd"));
        assertEquals(0, CalendarBuilder.copyOf(afternoon).clearTime().getCalendar().get(Calendar.HOUR_OF_DAY));
        assertEquals("03-31 00:00", new LunarCalendar(DateUtils2.getStartOfDay(afternoon)).format("MM-dd HH:mm"));
        assertEquals("03-31 23:59", new LunarCalendar(DateUtils2.getEndOfDay(afternoon)).format("MM-dd HH:mm"));
        // 12-hour, lunar month and lunar year name codes
        LunarCalendar newYear = new LunarCalendar(afternoon);
        newYear.set(2024, 1, 10);
        assertEquals("03 正月 甲辰 初一", newYear.format("hh LL U NN"));

        // days are counted in the local zone
        TimeZone zone = TimeZone.getDefault();
        // With GMT+00:01, local midnight is one minute off UTC midnight. A start of yesterday
        // worked out in UTC would therefore fall on the day before and miss the 昨天 label.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+00:01"));
        try {
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            DateUtils2.setStartOfDay(yesterday);
            assertEquals("昨天", DateUtils2.getRelativeTimeText(yesterday.getTimeInMillis(), true, "MM-dd"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
