/*
 * Tests DateTimePicker across solar and lunar mode by reading its year, month and day
 * NumberPickers and the text of each wheel. The first test sets 2023-03-22, switches to lunar mode
 * and turns the wheels with TestSupport.turn. It checks the date given to the listener and the
 * month count as the year changes. The second test checks that the month wheel's lower limit
 * follows the range start only within the start year.
 */
package com.talrolor.weather.calendar.widget;

import static com.talrolor.weather.calendar.TestSupport.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.EditText;

import com.solnevik.core.calendar.LunarCalendar;
import com.talrolor.weather.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** The date-time picker, from solar into lunar mode. */
@RunWith(RobolectricTestRunner.class)
public class CalendarDateTimePickerTest {

    @Test
    public void lunarModeWalksLeapMonths() {
        DateTimePicker picker = new DateTimePicker(RuntimeEnvironment.getApplication());
        // Read as a solar date while not in lunar mode: the wheels show 2023年, 3月 and day 22.
        picker.setDate(new LunarCalendar(2023, 3, 22));
        NumberPicker year = picker.findViewById(R.id.year);
        NumberPicker month = picker.findViewById(R.id.monty);
        NumberPicker day = picker.findViewById(R.id.day);
        assertEquals(12, month.getMaxValue());
        assertEquals(22, day.getValue());
        assertEquals("2023年 3月", shown(year) + " " + shown(month));
        picker.setLunarMode(true);
        // 闰二月初一 of 2023: the leap month is the third of thirteen month positions
        assertEquals(2023, year.getValue());
        assertEquals(3, month.getValue());
        // Lunar 2023 has a leap month, so there are 13 month positions: 1 正月, 2 二月, 3 闰二月, and so
        // on up to 13 for 腊月.
        assertEquals(13, month.getMaxValue());
        assertEquals(1, day.getValue());
        // the selected rows show the formatters' words too
        assertEquals("2023年 闰二月 初一 周三", shown(year) + " " + shown(month) + " " + shown(day));
        assertEquals("初二 周四", picker.formatDay(2));

        AtomicReference<LunarCalendar> changed = new AtomicReference<>();
        picker.setDateChangedListener(changed::set);
        // Position 4 is 三月, the month after the leap month; day 1 is kept, giving solar
        // 2023-04-20, which is not a leap date.
        turn(month, 4);
        assertEquals("2023-04-20", changed.get().format("yyyy-MM-dd"));
        assertFalse(changed.get().isLunarLeap());
        // Lunar 2024 has no leap month, so there are 12 positions; 2024-04-09 is 三月初一 of 2024, so
        // the month is kept by name rather than by position.
        turn(year, 2024);
        assertEquals(12, picker.getCurrentDate().getLunarMonthCount());
        assertEquals("2024-04-09", picker.getCurrentDate().format("yyyy-MM-dd"));
    }

    @Test
    public void monthLimitsFollowTheSetDatesYear() {
        DateTimePicker picker = new DateTimePicker(RuntimeEnvironment.getApplication());
        // The range starts at 2020-03-15, so in 2020 the month wheel starts at 3; for a date in
        // 2025 it starts at 1 again.
        picker.setRange(new LunarCalendar(2020, 3, 15), new LunarCalendar(2030, 10, 20));
        picker.setDate(new LunarCalendar(2020, 3, 20));
        NumberPicker month = picker.findViewById(R.id.monty);
        assertEquals(3, month.getMinValue());
        picker.setDate(new LunarCalendar(2025, 1, 5));
        assertEquals(1, month.getMinValue());
        assertEquals(1, month.getValue());
    }

    /** The text of the wheel's selected row. */
    private static String shown(NumberPicker picker) {
        // Looks in the wheel's first child for an EditText and returns null when there is none.
        ViewGroup wheel = (ViewGroup) picker.getChildAt(0);
        for (int i = 0; i < wheel.getChildCount(); i++) {
            if (wheel.getChildAt(i) instanceof EditText) return ((EditText) wheel.getChildAt(i)).getText().toString();
        }
        return null;
    }
}
