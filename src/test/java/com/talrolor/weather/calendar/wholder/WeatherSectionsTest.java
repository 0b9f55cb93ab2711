/*
 * Builds MainActivity on a fresh app and waits until CityManager holds weather. It then gives the
 * weather page eight section types and rebuilds its children so each of those sections is created.
 * The weather is pushed through a new LiveData and the shared calendar is moved to a festival day.
 * The test checks that a life-index tile click starts an activity, that the holder for type 7 is
 * visible, and that the suggestion text mentions 穿衣.
 */
package com.talrolor.weather.calendar.wholder;

import static com.talrolor.weather.calendar.TestSupport.text;
import static com.talrolor.weather.calendar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

import com.talrolor.calendar.almanac.month.core.CalendarHolder;
import com.talrolor.weather.calendar.TestSupport;
import com.talrolor.weather.calendar.MainActivity;
import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.main.weater.CityManager;
import com.talrolor.weather.calendar.main.weater.WeatherHelper;
import com.talrolor.weather.calendar.wholder.mode.DisplayMode;
import com.talrolor.weather.calendar.widget.LifeIndexListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/** The sections the page reaches work once its list names their types. */
@RunWith(RobolectricTestRunner.class)
public class WeatherSectionsTest {

    @Test
    public void listedSectionsShowTheirData() throws Exception {
        TestSupport.freshApp();
        // Replaces the shared LiveData before the activity is built, so the page observes a fresh
        // instance that only holds the value set below.
        CityManager.getInstance().weatherLiveData = new MutableLiveData<>();
        CalendarHolder.calendar.setTimeInMillis(System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> CityManager.getInstance().getWeatherInfo() != null);

        MainLayout page = main.findViewById(R.id.weather_content);
        List<DisplayMode> list = new ArrayList<>();
        for (int type : new int[]{1, 2, 3, 6, 7, 8, 10, 13}) list.add(new DisplayMode(type));
        page.getAdapter().setItems(list);
        page.rebuildChildren();
        CityManager.getInstance().weatherLiveData.setValue(CityManager.getInstance().getWeatherInfo());
        // GregorianCalendar months start at 0, so 9 is October and the date is 2025-10-01, the day
        // the festival text is expected to name 国庆.
        CalendarHolder.calendar.setTimeInMillis(new GregorianCalendar(2025, 9, 1).getTimeInMillis());

        LifeIndexListView tiles = main.findViewById(R.id.life_index_list);
        waitUntil(() -> tiles.getChildCount() > 0 && text(main, R.id.festival_names).contains("国庆"));
        tiles.getChildAt(0).performClick();
        assertNotNull(shadowOf(main).getNextStartedActivity());

        SunRiseViewHolder sun = page.getViewHolder(7);
        assertEquals(View.VISIBLE, sun.getItemView().getVisibility());
        sun.stopSunRiseAnimation();
        assertTrue(text(main, R.id.suggestion_text).contains("穿衣"));
        // Empties the weather table of the shared database, so weather stored here does not carry
        // into other tests.
        WeatherHelper.getInstance(main).getWritableDatabase().delete("weather", null, null);
    }
}
