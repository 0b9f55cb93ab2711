/*
 * Shows the weather source description in the footer row. The text comes from CityManager's shared
 * weather LiveData, not from the display mode passed to bindData.
 */
package com.talrolor.weather.calendar.wholder

import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.talrolor.weather.calendar.R
import com.talrolor.weather.calendar.day.CityWeather
import com.talrolor.weather.calendar.main.weater.CityManager
import com.talrolor.weather.calendar.wholder.mode.DisplayMode

class ProtocolViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.protocol_layout) {
    private var observing = false

    override fun bindData(displayMode: DisplayMode) {
        // Observing needs the item view's context to be a LifecycleOwner. If it is not, nothing is
        // registered and observing stays false, so a later bind tries again.
        val lifecycleOwner = itemView.context
        if (lifecycleOwner is LifecycleOwner && !observing) {
            // The observer is tied to the context's lifecycle and added once per holder, however
            // often it is bound.
            observing = true
            CityManager.instance.weatherLiveData.observe(lifecycleOwner, Observer { weatherInfo: CityWeather? ->
                if (weatherInfo != null && weatherInfo.report != null) {
                    // An empty description leaves the earlier text in place rather than clearing
                    // it.
                    if (weatherInfo.report.weatherSourceDes.length > 0) {
                        val sourceTextView = itemView.findViewById<TextView>(R.id.tv_weather_info_resource)
                        sourceTextView.text = weatherInfo.report.weatherSourceDes
                    }
                }
            })
        }
    }
}
