/*
 * Shows one city's daily forecast in a row built from day_weather_layout, hiding the row when no
 * data is given. Each bind fills the forecast view and resets the scroll position.
 */
package com.talrolor.weather.calendar.wholder

import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.day.CityWeather
import com.talrolor.weather.calendar.main.weater.ForecastForDayView
import com.talrolor.weather.calendar.wholder.mode.DisplayMode

class DayWeatherHolder(parent: ViewGroup) :
    BaseViewHolder(parent, R.layout.day_weather_layout) {

    val parent = parent

    fun bindForecast(info: CityWeather?) {
        // A null city collapses the row with GONE, so it takes no space in the parent.
        if (info == null) {
            itemView.visibility = View.GONE
            return
        }
        // Needed because a row hidden by an earlier null bind would otherwise stay GONE.
        itemView.visibility = View.VISIBLE
        itemView.findViewById<ForecastForDayView>(R.id.forecast_day).setWeatherData(info)
        // Holders are reused across rebuilds, so this returns the strip to its left edge instead
        // of keeping the last offset.
        itemView.findViewById<HorizontalScrollView>(R.id.forecast_day_root).scrollTo(0, 0)
    }

    override fun bindData(displayMode: DisplayMode) {
        // Nothing to do here
    }
}
