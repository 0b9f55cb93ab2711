/*
 * Checks the rules behind the weather tab without any screen. They cover WeatherCache entries with
 * expiry and source, and a WeatherTable row stored through WeatherDao and turned into a
 * CityWeather report. They also cover night detection from sun times and the city's time zone,
 * queryWeather for a city without a row, and WeatherResources mapping weather codes to drawable
 * names and ids with fallbacks. Tests that fill weather.db delete their rows afterwards so others
 * start clean.
 */
package com.talrolor.weather.calendar.main.weater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.talrolor.weather.calendar.TestSupport;
import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.day.CityWeather;
import com.talrolor.weather.calendar.day.WeatherDetail;
import com.talrolor.weather.calendar.net.ApiResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/** The rules the weather tab rests on: cache expiry, the weather.db row, the weather-code art. */
@RunWith(RobolectricTestRunner.class)
public class WeatherCacheRulesTest {

    @Test
    public void cacheEntriesExpireAndMissingKeysAreEmpty() {
        // getMillisFromNow gives absolute expiry times 5 minutes ahead and 1 minute behind, so one
        // entry is valid and the other has already expired.
        WeatherCache.saveString("fresh", "101010100", TimeUtils.getMillisFromNow(5, TimeUnit.MINUTES), "gps");
        WeatherCache.saveString("old", "101010100", TimeUtils.getMillisFromNow(-1, TimeUnit.MINUTES), "net");
        assertTrue(WeatherCache.getEntryFromJson("fresh").isValid());
        assertEquals("gps", WeatherCache.getEntryFromJson("fresh").source);
        assertTrue(WeatherCache.getEntryFromJson("old").isExpired());
        assertFalse(WeatherCache.getEntryFromJson("old").isValid());
        // A key that was never saved still gives an entry, not null, so its emptiness can be
        // checked directly.
        assertTrue(WeatherCache.getEntryFromJson("never-saved").isEmptyValue());
    }

    @Test
    public void weatherRowRoundTripsAndReportsOnlyUsableCache() {
        WeatherDao store = TestSupport.freshApp();
        ApiResponse<WeatherDetail> response = new ApiResponse<>();
        response.data = new WeatherDetail();
        response.data.cityCodeShort = "上海";
        // The data entry expires in five minutes, while the detail entry's expiry of 1 ms after
        // the epoch is long past.
        String fresh = new Gson().toJson(new WeatherCache.CacheEntry<>(response, TimeUtils.getMillisFromNow(5, TimeUnit.MINUTES), null));
        String expired = new Gson().toJson(new WeatherCache.CacheEntry<>(response, 1L, null));
        WeatherTable table = new WeatherTable("101020100", fresh, null, "上海");
        table.dataDetail = expired;
        table.position = 0;
        store.saveWeather(table);

        WeatherTable row = store.queryByCityCode("101020100");
        assertEquals(table, row);
        // With both flags false, the report takes its city code from the row and its content from
        // the fresh data column.
        CityWeather report = row.toWeatherReport(false, false);
        assertEquals("101020100", report.cityCode);
        assertEquals("上海", report.report.cityCodeShort);
        assertNull(row.toWeatherReport(true, false));        // expired detail is refused ...
        assertEquals("上海", row.toWeatherReport(true, true).report.cityCodeShort);   // ... unless stale data is accepted
        // Unparseable JSON in the data column gives a null report rather than an exception, even
        // when stale data is accepted.
        row.data = "{not json";
        assertNull(row.toWeatherReport(false, true));
        // The row is deleted so later tests do not read it.
        store.deleteByCityCode("101020100", false);
    }

    @Test
    public void weatherCountCountsTheCitiesAndKeepsThem() {
        WeatherDao store = TestSupport.freshApp();
        TestSupport.addCity(store, "101010100", "北京", 0);
        TestSupport.addCity(store, "101020100", "上海", 1);
        assertEquals(2, store.getWeatherCount());
        // Counting twice shows that counting keeps the rows: the second call still finds 2.
        assertEquals(2, store.getWeatherCount());
        assertNotNull(store.getDefaultCityWeather());
        // The weather table is emptied directly, since these two cities would otherwise carry into
        // other tests.
        WeatherHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("weather", null, null);
    }

    @Test
    public void nightRunsFromSunsetToSunriseSoDayShowsDayArt() {
        CityWeather city = new CityWeather("101010100", new WeatherDetail());   // sun times default to 6:00 and 18:00
        assertFalse(city.isNightHour(12));
        // Hours before sunrise and after sunset both count as night, so night wraps across
        // midnight.
        assertTrue(city.isNightHour(2));
        assertTrue(city.isNightHour(20));
        // a zone in which the city's hour is now noon (or 13 should the hour turn meanwhile)
        city.report.timeZone = 12 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        assertFalse(city.isNight());
        // The boolean argument picks the art, not the clock: false gives the nd prefix and true
        // the nn prefix, followed by the code.
        assertEquals("nd0", city.getIconName(0, false));
        assertEquals("nn0", city.getIconName(0, true));
    }

    @Test
    public void weatherForACityWithoutRowStillAnswers() {
        TestSupport.freshApp();
        boolean[] answered = {false};
        // The callback has already run when queryWeather returns here, even though no row exists
        // for this city.
        CityManager.getInstance().queryWeather("101020100", weather -> {
            answered[0] = true;
            return Unit.INSTANCE;
        });
        assertTrue(answered[0]);
    }

    @Test
    public void weatherCodesMapToArtWithFallbacks() {
        WeatherResources res = WeatherResources.getInstance();
        Resources r = RuntimeEnvironment.getApplication().getResources();
        // Code 21 maps to nd8, while code 40 falls back to nn99 even for day art.
        assertEquals("nd8", res.getResourceName(21, true));
        assertEquals("nn99", res.getResourceName(40, false));
        assertEquals(R.drawable.nd8, res.getDrawableId(r, "nd8"));
        // Both an unknown name and an empty name resolve to the nn99 drawable.
        assertEquals(R.drawable.nn99, res.getDrawableId(r, "no_such_icon"));
        assertEquals(R.drawable.nn99, res.getDrawableId(r, ""));
        // Code 10 maps to the home_bg_5 background.
        assertEquals(R.drawable.home_bg_5, res.getHomeBackground(10));
    }
}
