/*
 * Drives the month grid on the weather tab. WHFlowView pages WMonthView instances, each drawing
 * DayCell entries from getDrawData with the month's first day at getFirstIndex. The static
 * CalendarHolder.calendar picks the opening month before MainActivity is built, and afterwards
 * holds the app-wide selection.
 */
package com.talrolor.weather.calendar.calendar.wholder;

import static com.talrolor.weather.calendar.TestSupport.text;
import static com.talrolor.weather.calendar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.solnevik.core.calendar.DateUtils2;
import com.talrolor.calendar.almanac.month.WHFlowView;
import com.talrolor.calendar.almanac.month.WMonthView;
import com.talrolor.calendar.almanac.month.cell.DayCell;
import com.talrolor.calendar.almanac.month.core.CalendarHolder;
import com.talrolor.weather.calendar.MainActivity;
import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.wholder.MainLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/** The month grid on the weather tab, swiping and tapping. */
@RunWith(RobolectricTestRunner.class)
public class CalendarMonthViewTest {

    /**
     * Day is 1-based and day 1 sits at getFirstIndex, so day 17 is at getFirstIndex + 16.
     */
    private static DayCell cell(WHFlowView flow, int day) {
        WMonthView view = (WMonthView) flow.getDisplayView();
        return view.getDrawData().get(view.getFirstIndex() + day - 1);
    }

    /** Lets a page animation run to its end. */
    private static void settle(WHFlowView flow) {
        // Nothing draws the view in the test, and drawing is what normally calls computeScroll. It
        // is therefore called by hand between 50 ms looper steps, and the final 400 ms lets
        // delayed callbacks run.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            flow.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The up event follows the down event at the same point 50 ms later, well under the
        // long-press timeout, so the view sees a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void monthGridSwipesAndTaps() throws Exception {
        // GregorianCalendar months are 0-based, so month 1 opens the grid on February 2026.
        CalendarHolder.calendar.setTimeInMillis(new GregorianCalendar(2026, 1, 10).getTimeInMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WHFlowView flow = main.findViewById(R.id.month_flow);
        waitUntil(() -> "春节".equals(cell(flow, 17).label));

        assertEquals("立春", cell(flow, 4).label);
        assertEquals("初三", cell(flow, 19).label);
        // Day 3 + 28 lies past February's 28 days, so it reaches the trailing cell for March 3.
        assertEquals("元宵节", cell(flow, 3 + 28).label);
        WMonthView month = (WMonthView) flow.getDisplayView();
        assertSame(month.getResources().getDrawable(R.drawable.rest_icon).getConstantState(),
                cell(flow, 17).badgeIcon.getConstantState());
        assertSame(month.getResources().getDrawable(R.drawable.work_icon).getConstantState(),
                cell(flow, 14).badgeIcon.getConstantState());

        // a tap on the 20th selects it app-wide
        int index = month.getFirstIndex() + 19;
        // Finds the centre of a cell on a 7-by-6 grid: column is index % 7 and row is index / 7,
        // each plus half a cell. If getFirstIndex were 0, day 20 would be index 19, column 5, row
        // 2.
        float x = (index % 7 + 0.5f) * month.getWidth() / 7, y = (index / 7 + 0.5f) * month.getHeight() / 6;
        tap(month, x, y);
        settle(flow);
        assertEquals("2026-02-20", DateUtils2.formatCalendar(CalendarHolder.calendar, "yyyy-MM-dd"));

        // a swipe moves one month, and the selection follows
        flow.flingHorizontal(-1000);
        settle(flow);
        // A negative velocity pages forward to March, and the header follows.
        assertEquals("2026-03-01", DateUtils2.formatCalendar(cell(flow, 1).getDate(), "yyyy-MM-dd"));
        assertEquals("2026年03月", text(main, R.id.date_select));

        // no further than December 2099
        MainLayout page = main.findViewById(R.id.weather_content);
        // Month 10 is November. From November 2099 one fling reaches December, and the next fling
        // returns false without moving.
        page.getAdapter().selectDay(new GregorianCalendar(2099, 10, 15));
        settle(flow);
        flow.flingHorizontal(-1000);
        settle(flow);
        assertEquals("2099-12-01", DateUtils2.formatCalendar(cell(flow, 1).getDate(), "yyyy-MM-dd"));
        assertFalse(flow.flingHorizontal(-1000));
    }

    @Test
    public void hurriedAndMissingInput() throws Exception {
        CalendarHolder.calendar.setTimeInMillis(new GregorianCalendar(2026, 1, 10).getTimeInMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WHFlowView flow = main.findViewById(R.id.month_flow);
        waitUntil(() -> "春节".equals(cell(flow, 17).label));
        WMonthView month = (WMonthView) flow.getDisplayView();

        // a selection cleared before its long-press delay ends
        month.setSelectIndex(month.getFirstIndex() + 5);
        // The selection is cleared with -1 right after setSelectIndex. settle then runs any delay
        // the selection started, and that must not fail.
        month.selectIndex(-1, false);
        settle(flow);

        // two quick moves while the page animates: each selected page is also changed to
        int[] selectedAndChanged = new int[2];
        flow.setOnPageChangeListener(new WHFlowView.PageChangeListener() {
            @Override
            public void onPageChanged(int direction) {
                selectedAndChanged[1]++;
            }

            @Override
            public void onPageSelected(int direction) {
                selectedAndChanged[0]++;
            }

            @Override
            public void onScrollStart(int direction) {
            }
        });
        flow.moveByDirection(1);
        flow.moveByDirection(1);
        settle(flow);
        // The second move arrives while the first page is still animating. Every onPageSelected
        // must still be matched by an onPageChanged.
        assertEquals(selectedAndChanged[0], selectedAndChanged[1]);

        // a list shorter than the month clears it, and a view without data takes a tap
        int width = View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        month.setData(new ArrayList<>(month.getDrawData().subList(0, 7)), 42);
        month.measure(width, height);
        // A WMonthView with no attributes and no data is measured, laid out and tapped at its
        // centre, and must not throw.
        WMonthView empty = new WMonthView(main, null);
        empty.measure(width, height);
        empty.layout(0, 0, 700, 600);
        tap(empty, 350, 300);
    }
}
