/*
 * Exercises the city manager screen through Robolectric, against a fresh weather store that holds
 * a default city code and a second city at position 1. One test waits until both rows have their
 * weather loaded. It then checks the form of the second row's temperature range and taps that row
 * to make it the default. The other test removes cities by position and uses assertCodes to check
 * that the stored positions close up and that the last city is never removed.
 */
package com.talrolor.weather.calendar.cityManager;

import static com.talrolor.weather.calendar.TestSupport.addCity;
import static com.talrolor.weather.calendar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrolor.weather.calendar.TestSupport;
import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.day.WeatherItem;
import com.talrolor.weather.calendar.main.weater.WeatherDao;
import com.talrolor.weather.calendar.main.weater.WeatherTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CityManagerScreenTest {
    private WeatherDao cache;

    @Before
    public void setUp() {
        // freshApp returns the WeatherDao that the activity reads, so the assertions below see the
        // same rows the screen writes.
        cache = TestSupport.freshApp();
        cache.saveDefaultCity("101010100");
        addCity(cache, "101020100", "上海", 1);
    }

    @Test
    public void listsCitiesWithWeatherAndTapMakesDefault() {
        CityManagerActivity activity = Robolectric.buildActivity(CityManagerActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.city_list);
        // Both conditions are needed: two children only means the rows are bound, while a null
        // detail means that row's weather has not arrived and its temperature view is not yet
        // filled.
        waitUntil(() -> {
            for (WeatherItem item : activity.adapter.getCityItems()) {
                if (item.detail == null) return false;
            }
            return list.getChildCount() == 2;
        });
        View shanghai = list.findViewHolderForAdapterPosition(1).itemView;
        TextView temperature = shanghai.findViewById(R.id.tv_temperature);
        assertEquals(View.VISIBLE, temperature.getVisibility());
        // The text must read low/high with an optional minus sign on each number, for example
        // "-3/8ºC".
        assertTrue(temperature.getText().toString().matches("-?\\d+/-?\\d+ºC"));
        assertEquals(View.GONE, shanghai.findViewById(R.id.no_weather).getVisibility());

        // The click goes to the row's root view, and that click makes the city the default and
        // finishes the screen.
        shanghai.findViewById(R.id.ll_root).performClick();
        assertEquals("101020100", cache.getDefaultCityCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removesCitiesKeepingTheOrderButNeverTheLast() {
        addCity(cache, "101210101", "杭州", 2);
        CityManagerActivity activity = Robolectric.buildActivity(CityManagerActivity.class).setup().get();

        // Removing position 1 leaves the other two cities renumbered 0 and 1 in their old order.
        activity.removeCity(1);
        assertCodes("101010100:0", "101210101:1");
        // Idling the main looper for a second lets the work the screen posts after a removal run
        // before the next removal starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Removing the default city at position 0 passes default status to the city that moves
        // into position 0.
        activity.removeCity(0);
        assertCodes("101210101:0");
        assertEquals("101210101", cache.getDefaultCityCode());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With one city left, the removal is refused with a toast, and neither the store nor the
        // adapter changes.
        activity.removeCity(0);
        assertEquals("至少有一个城市", ShadowToast.getTextOfLatestToast());
        assertCodes("101210101:0");
        assertEquals(1, activity.adapter.getItemCount());
    }

    private void assertCodes(String... expected) {
        List<WeatherTable> tables = cache.getAllWeatherData();
        // Rows come back in no promised order, so they are sorted by position. Each row then
        // becomes "code:position", and the result is compared with the expected entries joined by
        // spaces, for example "101010100:0 101210101:1".
        tables.sort((a, b) -> a.position - b.position);
        StringBuilder actual = new StringBuilder();
        for (WeatherTable t : tables) actual.append(t.cityCode).append(':').append(t.position).append(' ');
        assertEquals(String.join(" ", expected), actual.toString().trim());
    }
}
