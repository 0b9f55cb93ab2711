/*
 * Subclasses fill their row from a WeatherItem, which may be null, and the row's adapter position.
 */
package com.talrolor.weather.calendar.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talrolor.weather.calendar.day.WeatherItem

/**
 * Base of the city manager's rows.
 */
abstract class CityItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: WeatherItem?, position: Int)
}
