/*
 * Wraps the sunrise row. bindSunRise hides it for null weather, or shows it and hands the weather
 * to SunRiseView. stopSunRiseAnimation lets the owner halt that view's animation.
 */
package com.talrolor.weather.calendar.wholder

import android.view.View
import android.view.ViewGroup

import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.day.CityWeather
import com.talrolor.weather.calendar.wholder.mode.DisplayMode
import com.talrolor.weather.calendar.widget.SunRiseView

class SunRiseViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.sun_rise_layout) {
    fun bindSunRise(cityWeather: CityWeather?) {
        if (cityWeather == null) {
            itemView.visibility = View.GONE
        } else {
            itemView.visibility = View.VISIBLE
            val sunRiseView = itemView.findViewById<SunRiseView>(R.id.sun_riseview)
            sunRiseView.bindWeather(cityWeather)
        }
    }

    fun stopSunRiseAnimation() {
        val sunRiseView = itemView.findViewById<SunRiseView>(R.id.sun_riseview)
        sunRiseView.stopAnimation()
    }

    /**
     * Left empty, so this row is filled only through bindSunRise.
     */
    override fun bindData(displayMode: DisplayMode) {
    }
}
