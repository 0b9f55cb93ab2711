/*
 * Drives MainActivity's date title through the shared CalendarHolder.calendar, which is set to 31
 * January 2026 before the activity starts. Clicking the title opens a DateSelectDialog whose year
 * picker starts at 2026. The pickers are turned to 2025 and 2 and confirmed, then the looper is
 * idled so the title updates. The today button then moves the shared calendar back to the current
 * day and the title to the current year and month.
 */
package com.talrolor.weather.calendar.dialog;

import static com.talrolor.weather.calendar.TestSupport.text;
import static com.talrolor.weather.calendar.TestSupport.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solnevik.core.calendar.DateUtils2;
import com.talrolor.calendar.almanac.month.core.CalendarHolder;
import com.talrolor.weather.calendar.MainActivity;
import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The year/month dialog and the today button move the app-wide date and the title. */
@RunWith(RobolectricTestRunner.class)
public class CalendarDateSelectDialogTest {

    @Test
    public void dialogAndTodayMoveTheDate() {
        // Month 0 is January in GregorianCalendar. Starting on the 31st means the move to a
        // shorter month shows how the day is carried over.
        CalendarHolder.calendar.setTimeInMillis(new GregorianCalendar(2026, 0, 31).getTimeInMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the posted work, so the title reflects the calendar before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026年01月", text(main, R.id.date_select));

        main.findViewById(R.id.date_select).performClick();
        DateSelectDialog dialog = (DateSelectDialog) ShadowDialog.getLatestDialog();
        assertEquals(2026, dialog.<NumberPicker>findViewById(R.id.year).getValue());
        turn(dialog.findViewById(R.id.year), 2025);
        // The month picker takes 1-based values: turning it to 2 gives February in the date
        // asserted below.
        turn(dialog.findViewById(R.id.month), 2);
        dialog.findViewById(R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // February has no 31st, so the first is taken
        assertEquals("2025-02-01", DateUtils2.formatCalendar(CalendarHolder.calendar, "yyyy-MM-dd"));
        assertEquals("2025年02月", text(main, R.id.date_select));

        main.findViewById(R.id.today).performClick();
        // The idle lets the today click's posted updates reach both the calendar and the title
        // before they are compared with the current time.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DateUtils2.isSameDay(CalendarHolder.calendar, Calendar.getInstance()));
        assertEquals(DateUtils2.formatCalendar(Calendar.getInstance(), "yyyy年MM月"), text(main, R.id.date_select));
    }
}
