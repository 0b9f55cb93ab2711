package com.talrolor.weather.calendar.wholder

import android.view.ViewGroup
import com.talrolor.calendar.almanac.month.core.CalendarHolder
import com.talrolor.weather.calendar.calendar.wholder.CalendarViewHolder
import com.talrolor.weather.calendar.wholder.mode.DisplayMode
import java.util.Calendar

/**
 * Makes the holders of the weather page's sections for MainLayout, by section type.
 */
class WeatherAdapter {
    val items = ArrayList<DisplayMode>()

    /**
     * The latest calendar section made, so selectDay can move it; null until a type 0 holder is
     * created.
     */
    private var calendarHolder: CalendarViewHolder? = null

    fun setItems(list: List<DisplayMode>) {
        items.clear()
        items.addAll(list)
    }

    /**
     * Moves the app-wide date (its observers refresh the title, header and backgrounds) and the
     * month calendar section.
     */
    fun selectDay(day: Calendar) {
        // Copies the instant into the shared calendar instead of replacing the object, so everyone
        // holding that instance sees the new date.
        CalendarHolder.calendar.timeInMillis = day.timeInMillis
        calendarHolder?.selectDay(day)
    }

    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder = when (viewType) {
        0 -> CalendarViewHolder(parent).also { calendarHolder = it }
        1 -> WeatherInfoViewHolder(parent)
        // Types 2 and 14 both make the small ad holder; 9, 11 and 12 are not handled and throw.
        2, 14 -> AdHolder(parent)
        3 -> BigAdHolder(parent)
        4 -> HourWeatherViewHolder(parent)
        5 -> DayWeatherHolder(parent)
        6 -> LifeIndexHolder(parent)
        7 -> SunRiseViewHolder(parent)
        8 -> FestivalHolder(parent)
        10 -> SuggestionHolder(parent)
        13 -> ProtocolViewHolder(parent)
        else -> throw IllegalArgumentException("unknown section type $viewType")
    }

    fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // position must lie within items.
        holder.bindData(items[position])
    }
}
