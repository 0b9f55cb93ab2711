package com.talrolor.weather.calendar.common

import com.talrolor.weather.calendar.core.App
import com.talrolor.weather.calendar.main.weater.CityManager
import com.talrolor.weather.calendar.main.weater.WeatherDao

/**
 * App-wide refreshes started from the data layer.
 */
object AppInitializer {
    /**
     * Reloads the default city's weather, which posts it to the app-wide weather LiveData.
     */
    @JvmStatic
    fun updateWeather() {
        // Nothing is loaded when no row has position 0.
        val cityCode = WeatherDao.getInstance(App.getContext())?.defaultCityWeather?.cityCode ?: return
        CityManager.instance.loadWeather(cityCode, true) { }
    }
}
