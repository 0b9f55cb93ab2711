package com.talrolor.weather.calendar.provider;

import static com.talrolor.weather.calendar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/** Festivals of a day from the tables seeded at app start from assets/preload.json. */
@RunWith(RobolectricTestRunner.class)
public class CalendarFestivalsTest {

    private static GregorianCalendar day(int y, int m, int d) {
        // Months are given 1-based here. GregorianCalendar counts from 0, so 2 becomes 1, which is
        // February.
        return new GregorianCalendar(y, m - 1, d);
    }

    private static List<String> names(int y, int m, int d) {
        List<String> names = new ArrayList<>();
        for (FestivalRepository.Festival f : FestivalRepository.getFestivalList(day(y, m, d), false, 1)) {
            names.add(f.getDisplayName());
        }
        return names;
    }

    /**
     * Waits for this app's own seeding: one left running would go on writing into the next test's
     * app and make it skip its own.
     */
    @Before
    public void waitForTables() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // The festival lookup must also succeed, so the tables are readable and not only marked as
        // updated.
        waitUntil(() -> SettingProvider.contains(app, "online_lastupdate")
                && FestivalRepository.getFirstFestival(day(2024, 2, 10), false, 3) != null);
    }

    @Test
    public void festivalsOfADayFromEachTable() {
        assertTrue(names(2024, 2, 10).contains("春节"));
        assertTrue(names(2025, 10, 1).contains("国庆节"));
        // A festival has a first year, and 1948 falls before this one's.
        assertFalse(names(1948, 10, 1).contains("国庆节"));
        assertTrue(names(2024, 5, 12).contains("母亲节"));
        assertTrue(names(2024, 4, 4).contains("清明"));
        assertTrue(names(2024, 3, 31).contains("复活节"));
        // Gauss's two exceptions
        assertTrue(names(2049, 4, 18).contains("复活节"));
        assertTrue(names(2076, 4, 19).contains("复活节"));
        // 除夕 on the 30th of 腊月, or on the 29th when the month is short
        assertTrue(names(2024, 2, 9).contains("除夕"));
        assertTrue(names(2025, 1, 28).contains("除夕"));
        // The winter solstice on 21 December 2024 starts 一九. Nine days later, on the 30th, 二九
        // begins.
        assertEquals("二九", FestivalRepository.getFestivalsWithDayInfo(day(2024, 12, 30), false, 1).get(0).name);
    }

    @Test
    public void vocationDaysAndTableSwitches() throws InterruptedException {
        assertEquals(1, FestivalRepository.getVocationIndexForDate(day(2026, 10, 1)));
        assertEquals(2, FestivalRepository.getVocationIndexForDate(day(2026, 10, 10)));
        assertEquals(-1, FestivalRepository.getVocationIndexForDate(day(2026, 10, 12)));

        Context context = RuntimeEnvironment.getApplication();
        // The flag true selects the alternate table, which holds this day.
        FestivalRepository.switchLocale(context, "ZH_CN", true);
        assertEquals("释迦牟尼佛圣诞", FestivalRepository.getTopFestival(day(2024, 5, 15), 3).name);
        FestivalRepository.switchLocale(context, "EN_US", false);
        // The switch reloads in the background. The test waits until Spring Festival is gone,
        // which shows the EN_US table is in use.
        waitUntil(() -> FestivalRepository.getTopFestival(day(2024, 2, 10), 3) == null);
        // the alternate table without one for the locale, on the last day of 腊月
        FestivalRepository.switchLocale(context, "EN_US", true);
        assertFalse(FestivalRepository.getFestivalList(day(2024, 2, 9), false, 1).isEmpty());
        FestivalRepository.switchLocale(context, "ZH_CN", false);
        // The switch back to ZH_CN lets later tests in this app see the usual table.
        waitUntil(() -> FestivalRepository.getTopFestival(day(2024, 2, 10), 3) != null);
    }
}
