/*
 * Fills the hourly forecast row of the list. bindData links the forecast view to its max and min
 * temperature labels. bindWeatherInfo then either hides the row or shows sunrise and sunset times
 * and passes the weather to that view. Views are looked up in itemView on each call rather than
 * cached.
 */
package com.talrolor.weather.calendar.wholder

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.day.CityWeather
import com.talrolor.weather.calendar.main.weater.ForecastForHourView
import com.talrolor.weather.calendar.main.weater.ForecastHourViewParent
import com.talrolor.weather.calendar.wholder.mode.DisplayMode

/**
 * 每隔一时刻的天气
 */
class HourWeatherViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.hour_weather_layout) {
    override fun bindData(displayMode: DisplayMode) {
        val hourForecastForHourView = itemView.findViewById<ForecastForHourView>(R.id.forecast_hour)
        hourForecastForHourView.setTempTextViews(itemView.findViewById(R.id.hour_forecast_temp_max), itemView.findViewById(R.id.hour_forecast_temp_min))
    }

    fun bindWeatherInfo(cityWeather: CityWeather?) {
        if (cityWeather == null) {
            // A null weather collapses the row with GONE, and the other branch sets VISIBLE again,
            // so a recycled holder shows up once data arrives.
            itemView.visibility = View.GONE
        } else {
            val sunrisetime = cityWeather.getSunrise()
            val sunsettime = cityWeather.getSunset()
            val sunriseTextView = itemView.findViewById<TextView>(R.id.sunrise_text)
            // getSunrise and getSunset are read as arrays whose first two entries are zero-padded
            // to two digits, so [6, 5] becomes "06:05".
            sunriseTextView.text = String.format("%02d:%02d", sunrisetime[0], sunrisetime[1])
            val sunsetTextView = itemView.findViewById<TextView>(R.id.sunset_text)
            sunsetTextView.text = String.format("%02d:%02d", sunsettime[0], sunsettime[1])

            itemView.visibility = View.VISIBLE
            val hourForecastForHourView = itemView.findViewById<ForecastForHourView>(R.id.forecast_hour)
            hourForecastForHourView.setWeatherData(cityWeather)
            val scrollView = itemView.findViewById<ForecastHourViewParent>(R.id.forecast_hour_scroll)
            // The scroll container moves to x = 1 at once, but the forecast view gets the same x
            // only after a 10 ms delay posted on itemView.
            scrollView.scrollTo(1, 0)
            itemView.postDelayed(Runnable {
                hourForecastForHourView.setCurrentX(1)
            }, 10L)
        }
    }
}
