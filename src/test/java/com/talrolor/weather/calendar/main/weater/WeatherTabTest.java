/*
 * Runs MainActivity's weather tab against StubServer, with a fresh store for each test and an
 * empty weather table afterwards. One test waits for the header, hourly chart and day list to fill
 * and opens the city manager. It then expires the cached detail, kills the server and starts
 * again, checking that the stored weather is still shown. Other tests check that a life-index
 * fetch ends cleanly when the tab's view is detached, and that the charts draw a flat line for
 * equal hours and no days for an empty list. The last checks that an unknown default city leaves
 * the header empty.
 */
package com.talrolor.weather.calendar.main.weater;

import static com.talrolor.weather.calendar.TestSupport.text;
import static com.talrolor.weather.calendar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Point;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.talrolor.calendar.almanac.month.core.CalendarHolder;
import com.talrolor.weather.calendar.TestSupport;
import com.talrolor.weather.calendar.MainActivity;
import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.StubServer;
import com.talrolor.weather.calendar.cityManager.CityManagerActivity;
import com.talrolor.weather.calendar.day.CityWeather;
import com.talrolor.weather.calendar.day.WeatherDetail;
import com.talrolor.weather.calendar.net.ApiResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.Job;

/** The weather tab of MainActivity against the stand-in server, and its cache in weather.db. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTabTest {

    @Before
    public void freshStart() {
        TestSupport.freshApp();
        // a post an earlier test left queued when its looper was reset would block this one's
        CityManager.getInstance().weatherLiveData = new MutableLiveData<>();
        // CalendarHolder.calendar is shared across tests, so it is reset to the current time here.
        CalendarHolder.calendar.setTimeInMillis(System.currentTimeMillis());
    }

    @After
    public void leaveNoCities() {
        // Each test leaves the weather table empty, so cities saved here cannot carry into the
        // next test.
        WeatherHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("weather", null, null);
    }

    @Test
    public void showsDefaultCityWeatherAndKeepsItForAStartWithoutServer() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> !text(main, R.id.header_temp).isEmpty());
        assertEquals("北京", text(main, R.id.city_select));
        assertEquals("北京", text(main, R.id.header_city));
        assertFalse(text(main, R.id.header_weather_text).isEmpty());
        assertTrue(text(main, R.id.tv_weather_info_resource).startsWith("数据来源"));
        ForecastForHourView hours = main.findViewById(R.id.forecast_hour);
        ForecastForDayView days = main.findViewById(R.id.forecast_day);
        // The hourly chart gets its own wait: 24 items and a shown maximum. The day list then
        // holds 15 days.
        waitUntil(() -> hours.items.size() == 24 && !text(main, R.id.hour_forecast_temp_max).isEmpty());
        assertEquals(15, days.dayList.size());
        String shown = text(main, R.id.header_temp);
        main.findViewById(R.id.city_select).performClick();
        assertEquals(CityManagerActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a later start (cache expired) with the server gone still shows the stored weather
        WeatherTable row = WeatherDao.Companion.getInstance(main).queryByCityCode("101010100");
        // The detail entry is loaded with stale data accepted, given an expiry of 0, and written
        // back to data_detail, so the next start finds the cache expired.
        WeatherCache.CacheEntry<ApiResponse<WeatherDetail>> entry = row.loadCachedData(true, true);
        entry.expireTime = 0;
        ContentValues cv = new ContentValues();
        cv.put("data_detail", new Gson().toJson(entry));
        WeatherDao.Companion.getInstance(main).updateWeather("101010100", cv);
        // With the server killed, the second start can only show what weather.db holds. The
        // finally block restarts the server for other tests.
        StubServer.kill();
        try {
            // A new LiveData drops the value the first activity left, so the header must come from
            // the second start's own load.
            CityManager.getInstance().weatherLiveData = new MutableLiveData<>();
            Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitUntil(() -> !text(again, R.id.header_temp).isEmpty());
            assertEquals(shown, text(again, R.id.header_temp));
        } finally {
            StubServer.restart();
        }
    }

    @Test
    public void lifeIndexFetchEndsWithTheFragmentView() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> CityManager.getInstance().getWeatherInfo() != null);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("main_tab_0");
        // The tab's lifecycle-scope Job is the parent of the coroutines the tab starts, so its
        // children show whether the fetch is still running.
        Job tabJobs = LifecycleOwnerKt.getLifecycleScope(tab).getCoroutineContext().get(Job.Key);
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        // An exception from the fetch after the view is gone would reach this handler. The
        // previous handler is put back in the finally block.
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash[0] = e);
        try {
            // new weather asks for the life-index tabs; the view goes before the answer comes
            CityManager.getInstance().weatherLiveData.setValue(CityManager.getInstance().getWeatherInfo());
            main.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
            // The wait ends when the fetch crashes or when the scope has no children left. The
            // test passes only if no exception was caught.
            waitUntil(() -> crash[0] != null || !tabJobs.getChildren().iterator().hasNext());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }

    @Test
    public void chartsTakeFlatHoursAndNoDays() {
        // A plain Activity serves as the context for the chart views built by hand below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherDetail report = new WeatherDetail();
        report.forecastHours = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            WeatherDetail.HourlyForecast hour = new WeatherDetail.HourlyForecast();
            hour.hourText = String.valueOf(10 + i);
            // All three hours get the same time value of 5, which gives the flat line checked
            // below.
            hour.time = 5;
            report.forecastHours.add(hour);
        }
        report.forecastDays = new ArrayList<>();
        CityWeather city = new CityWeather("101010100", report);

        ForecastForHourView hours = new ForecastForHourView(activity);
        hours.setWeatherData(city);
        waitUntil(() -> hours.items.size() == 3);
        // points is a private field, so it is read by reflection.
        List<Point> points = ReflectionHelpers.getField(hours, "points");
        for (Point p : points) {    // a flat line on the lowest temperature's level
            // The expected y is viewHeight minus bottomPadding minus 21 dp. For example, with
            // viewHeight 300, bottomPadding 20 and density 1, that is 259.
            assertEquals(hours.viewHeight - hours.bottomPadding - hours.dpToPx(21), p.y);
        }

        ForecastForDayView days = new ForecastForDayView(activity);
        days.setWeatherData(city);
        // An empty forecastDays list leaves dayList empty.
        assertTrue(days.dayList.isEmpty());
    }

    @Test
    public void unknownCityLeavesHeaderEmpty() throws Exception {
        // With this default the fetch fails, and the LiveData receives a single null.
        WeatherDao.Companion.getInstance(RuntimeEnvironment.getApplication()).saveDefaultCity("999999999");
        int[] emitted = {0};
        // The observer is registered before the activity is built, so the first emission is
        // counted.
        CityManager.getInstance().weatherLiveData.observeForever(w -> emitted[0]++);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> emitted[0] == 1);   // the failed fetch's null
        // After a null weather value, both header texts stay as empty strings.
        assertEquals("", text(main, R.id.header_temp));
        assertEquals("", text(main, R.id.header_weather_text));
    }
}
