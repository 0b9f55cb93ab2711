/*
 * Declares two compile-time web address constants shared across the app.
 */
package com.talrolor.weather.calendar.core

const val URL_PROTOCOL = "https://weather-app.example/wcalendar/index.html"
const val URL_PRIVACY = "https://weather-app.example/privacy"
