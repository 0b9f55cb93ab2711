/*
 * Maps date strings to weather icons built from CityManager's current weather: one per forecast
 * day, plus one for current conditions. The map fills on the first lookup that finds it empty.
 * clearCache empties it and refills it at once. Methods that touch the map lock on the instance,
 * so lookups on the IO thread and clears on the main thread do not interleave.
 */
package com.talrolor.weather.calendar.wholder;

import android.graphics.drawable.Drawable;

import com.talrolor.weather.calendar.core.App;
import com.talrolor.weather.calendar.day.CityWeather;
import com.talrolor.weather.calendar.day.WeatherDetail;
import com.talrolor.weather.calendar.main.weater.CityManager;
import com.talrolor.weather.calendar.main.weater.WeatherResources;
import com.talrolor.weather.calendar.utils.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DayDrawableCache {
    private final HashMap<String, Drawable> cache = new HashMap<>();


    /**
     * Keys take this zero-padded year-month-day form and must match the forecast's date strings.
     */
    public static String formatDate(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(calendar.getTimeInMillis());
    }


    public synchronized void clearCache() {
        cache.clear();
        ensureLoaded();
    }

    public synchronized Drawable getDrawable(Calendar calendar) {
        ensureLoaded();
        String date = formatDate(calendar);
        if (cache.containsKey(date)) {
            return cache.get(date);
        }
        return null;
    }

    public void ensureLoaded() {
        synchronized (this) {
            // A non-empty map counts as fully loaded; while weather is missing nothing is stored,
            // so each later call tries again.
            if (!cache.isEmpty()) {
                return;
            }
            CityWeather cityWeather = CityManager.getInstance().getWeatherInfo();
            if (cityWeather == null || cityWeather.report == null) {
                return;
            }
            List<WeatherDetail.DailyForecast> forecastDays = cityWeather.report.forecastDays;
            if (forecastDays == null) {
                return;
            }
            for (int i = 0; i < forecastDays.size(); i++) {
                WeatherDetail.DailyForecast forecastDay = forecastDays.get(i);
                if(forecastDay == null ) continue;
                int resourceId = WeatherResources.getInstance().getDayIcon(forecastDay.weatherType);
                // Night is checked during the load, so cached icons keep that day or night choice
                // until the next clear.
                if (LocaleUtils.isNight()) {
                    resourceId = WeatherResources.getInstance().getNightIcon(forecastDay.weatherType);
                }
                Drawable drawable = App.getInstance().getResources().getDrawable(resourceId);
                cache.put(forecastDay.date, drawable);
            }
            // Stored last, so the current icon replaces a forecast icon with the same date.
            if(cityWeather.report.current != null){
                int resourceId = WeatherResources.getInstance().getDayIcon(cityWeather.report.current.weatherType);
                if (LocaleUtils.isNight()) {
                    resourceId = WeatherResources.getInstance().getNightIcon(cityWeather.report.current.weatherType);
                }
                Drawable drawable = App.getInstance().getResources().getDrawable(resourceId);
                cache.put(cityWeather.report.current.date, drawable);
            }
        }
    }
}
