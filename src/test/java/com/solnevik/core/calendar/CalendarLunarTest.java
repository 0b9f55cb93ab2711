package com.solnevik.core.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solnevik.core.calendar.ganzhi.term.SolarTermTable;
import com.solnevik.core.ganzhi.FourPillars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;

/** Job 9: lunar dates, leap months, solar terms and day labels. */
@RunWith(RobolectricTestRunner.class)
public class CalendarLunarTest {

    @Test
    public void solarToLunarAndBack() {
        LunarCalendar newYear = new LunarCalendar(2024, 2, 10);
        assertEquals(2024, newYear.getLunarYear());
        assertEquals(1, newYear.getLunarDayNumber());
        assertEquals("初一", newYear.getLunarDayName());
        assertEquals("甲辰", newYear.getLunarYearName());
        assertEquals("正月", CalendarBuilder.copyOf(newYear).toAlmanac().getMonthLabel());
        // 腊月 of 2023 has 30 days
        assertEquals("三十", CalendarBuilder.copyOf(new GregorianCalendar(2024, 1, 9)).toAlmanac().getDayLabel());
        // 正月 of 2070 has 29 days
        assertEquals("二月初一", CalendarBuilder.copyOf(new GregorianCalendar(2070, 2, 12)).toAlmanac().getMonthLabel()
                + CalendarBuilder.copyOf(new GregorianCalendar(2070, 2, 12)).toAlmanac().getDayLabel());

        LunarCalendar leap = new LunarCalendar(2023, 3, 22);
        assertTrue(leap.isLunarLeap());
        assertEquals(2, leap.getLunarMonthDays());
        assertEquals("闰二月", CalendarBuilder.copyOf(leap).toAlmanac().getMonthLabel());
        assertTrue(DateUtils2.isSameDay(leap, Almanac.fromLunarDate(2023, 2, true, 1, 8, 0, 0)));
        // the same lunar date one year on
        LunarCalendar next = DateUtils2.findNextLunarDate(newYear, false, false);
        assertEquals("2025-01-29", next.format("yyyy-MM-dd"));
        assertEquals("初一 周三", next.format("NN EE"));
    }

    @Test
    public void solarTermsAndSeasonDays() {
        int qingming = SolarTermTable.getTermDayOfYear(2024, 6);
        assertEquals("04-04", new LunarCalendar(2024, qingming).format("MM-dd"));
        assertEquals("清明", new LunarCalendar(2024, 4, 4).getLunarMonthName());
        assertEquals("", new LunarCalendar(2024, 4, 5).getLunarMonthName());
        assertEquals("初伏", new LunarCalendar(2024, 7, 15).getFuAndNineText());
        assertEquals("末伏", new LunarCalendar(2024, 8, 14).getFuText());
        assertEquals("三九", new LunarCalendar(2025, 1, 8).getFuAndNineText());
        FourPillars pillars = CalendarBuilder.wrap(new GregorianCalendar(2024, 1, 10, 12, 0)).toLunar();
        assertEquals("甲辰 丙寅 甲辰", pillars.year + " " + pillars.month + " " + pillars.day);
    }
}
