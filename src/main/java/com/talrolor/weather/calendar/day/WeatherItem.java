/*
 * Wraps one WeatherTable for a city-list row. It holds the derived detail and the location and
 * enabled flags, plus the sort order that CityListSorter uses.
 */
package com.talrolor.weather.calendar.day;

import com.talrolor.weather.calendar.main.weater.WeatherTable;

public class WeatherItem {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CITY = 1;
    public static final int TYPE_FOOTER = 2;


    public WeatherTable weather;

    public CityWeather detail;
    public boolean locationFlag;

    public boolean enabled;
    public int sortOrder;

    public WeatherItem(int sortOrder){
        this.sortOrder = sortOrder;
    }

    /**
     * Requires a non-null table. Sets detail from it, locationFlag from autoLocation and enabled
     * from isDefaultPosition, then returns this so calls can be chained.
     */
    public WeatherItem bindWeather(WeatherTable weather) {
        this.weather = weather;
        this.detail = weather.toWeatherReport(false, true);
        this.locationFlag = this.weather.autoLocation;
        this.enabled = this.weather.isDefaultPosition();
        return this;
    }

    /**
     * Items match when both hold tables with equal cityCode and the same auto-location flag; an
     * item without a table equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null) return false;
        if (obj instanceof WeatherItem) {
            if (this == obj) {
                return true;
            }
            WeatherItem other = (WeatherItem)obj;
            if(this.weather != null && other.weather != null) {
                if (this.weather.cityCode.equals(other.weather.cityCode) && this.weather.isAutoLocation() == other.weather.isAutoLocation())
                    return true;
            }
        }
        return false;
    }
}
