/*
 * Two binds fill separate parts of the header. bindHeader sets the city name and, from
 * DayWeatherData, the day's icon, weather text, temperature range and air quality. bindWeather
 * sets the current temperature, humidity and wind from the CityWeather report. Each one clears its
 * own views when its data is missing, so values from an earlier bind do not stay on screen.
 */
package com.talrolor.weather.calendar.wholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.day.CityWeather
import com.talrolor.weather.calendar.day.DayWeatherData

/**
 * The page header: the selected day's weather (icon, text, range, air quality, city) and, for
 * today, the live conditions (temperature, humidity, wind).
 */
class WeatherInfoViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.weather_info_layout) {

    fun bindHeader(data: DayWeatherData?, cityCode: String?, cityName: String?) {
        val day = data?.curr
        // The city name is set before the null check, so it still shows when the day's data is
        // missing.
        itemView.findViewById<TextView>(R.id.header_city).text = cityName ?: ""
        val icon = itemView.findViewById<ImageView>(R.id.header_icon)
        val text = itemView.findViewById<TextView>(R.id.header_weather_text)
        val range = itemView.findViewById<TextView>(R.id.header_temp_range)
        val aqi = itemView.findViewById<TextView>(R.id.header_aqi)
        if (data == null || day == null) {
            icon.setImageDrawable(null)
            text.text = ""
            range.text = ""
            aqi.visibility = View.GONE
            return
        }
        // A null icon resource becomes 0, which leaves the image empty.
        icon.setImageResource(data.getIconRes(day, true) ?: 0)
        text.text = data.getWeatherText(day)
        range.text = CityWeather.formatTempRange(day)
        // The air-quality row shows only when the data reports one, as "空气" followed by the grade,
        // a space and the index.
        if (data.hasAqi()) {
            aqi.visibility = View.VISIBLE
            aqi.text = "空气${day.aqi.grade} ${day.aqi.index}"
        } else {
            aqi.visibility = View.GONE
        }
    }

    fun bindWeather(weather: CityWeather?) {
        val current = weather?.report?.current
        val temp = itemView.findViewById<TextView>(R.id.header_temp)
        val detail = itemView.findViewById<TextView>(R.id.header_detail)
        if (current == null) {
            temp.text = ""
            detail.text = ""
            return
        }
        temp.text = "${current.currentTemp}°"
        // A missing humidity shows "-" and a missing wind direction shows nothing: null humidity,
        // null direction and level 3 give "湿度-  3级".
        detail.text = "湿度${current.humidity ?: "-"}  ${current.windDirection ?: ""}${current.windLevel}级"
    }
}
