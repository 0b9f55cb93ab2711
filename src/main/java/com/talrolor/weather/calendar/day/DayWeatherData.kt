/*
 * Wraps an optional daily forecast and maps forecasts to display resources and air-quality checks.
 * Each lookup takes the forecast as a parameter and passes its weather type to the shared
 * WeatherResources instance. Only hasAqi reads the stored curr.
 */
package com.talrolor.weather.calendar.day

import android.text.TextUtils
import com.talrolor.weather.calendar.main.weater.WeatherResources
import com.talrolor.weather.calendar.utils.LocaleUtils

data class DayWeatherData(var curr: WeatherDetail.DailyForecast? = null) {
    /**
     * A null forecast yields 0 instead of a resource id; getTopGifBackground does the same.
     */
    fun getHomeBackground(fcdBean: WeatherDetail.DailyForecast?): Int {
        return if (fcdBean != null) {
            WeatherResources.getInstance().getHomeBackground(fcdBean.weatherType)
        } else {
            0
        }
    }

    fun getTopGifBackground(fcdBean: WeatherDetail.DailyForecast?): Int {
        return if (fcdBean != null) {
            WeatherResources.getInstance().getTopGifBackground(
                fcdBean.weatherType
            )
        } else {
            0
        }
    }

    fun getIconRes(fcdBean: WeatherDetail.DailyForecast?, isBig: Boolean): Int? {
        if (fcdBean == null) {
            return 0
        }
        // Big and small icon sets are chosen separately. A Chinese locale gets the night variant,
        // and any other locale gets the day variant.
        if (isBig) {
            if (LocaleUtils.isChinese()) {
                return WeatherResources.getInstance().getNightBigIcon(fcdBean.weatherType)
            } else {
                return WeatherResources.getInstance().getDayBigIcon(fcdBean.weatherType)
            }
        }
        if (LocaleUtils.isChinese()) {
            return WeatherResources.getInstance().getNightIcon(fcdBean.weatherType)
        } else {
            return WeatherResources.getInstance().getDayIcon(fcdBean.weatherType)
        }
    }

    fun getWeatherText(fcdBean: WeatherDetail.DailyForecast?): String {
        // A null forecast gets a fixed fallback string rather than a lookup.
        return if (fcdBean == null) {
            "未知"
        } else {
            WeatherResources.getInstance().getWeatherDescription(fcdBean.weatherType)
        }
    }

    fun hasAqi(): Boolean {
        val weatherInfo = curr ?: return false
        return isAqiValid(weatherInfo)
    }

    fun isAqiValid(fcdBean: WeatherDetail.DailyForecast?): Boolean {
        val airIndex = fcdBean?.aqi ?: return false
        // The index may be a decimal string, so it is parsed as a double and truncated
        val aqi: Int = if (TextUtils.isEmpty(airIndex.index)) 0 else airIndex.index.toDouble().toInt()
        val quality = airIndex.grade
        // Validity needs a non-empty grade and a non-negative index, so a grade with an empty
        // index still passes.
        return !TextUtils.isEmpty(quality) && aqi >= 0
    }
}
