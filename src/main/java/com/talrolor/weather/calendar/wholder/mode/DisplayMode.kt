package com.talrolor.weather.calendar.wholder.mode

/**
 * One section of the weather page; [type] picks the holder WeatherAdapter creates for it.
 */
class DisplayMode(val type: Int)
