/*
 * Stores one boolean privately in "<package>_preferences", the default preferences' name; apply
 * saves it without blocking.
 */
package com.talrolor.weather.calendar.utils

import android.content.Context

/**
 * The app's default preference file.
 */
object PreferenceHelper {
    fun put(context: Context, key: String, value: Boolean) {
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            .edit().putBoolean(key, value).apply()
    }
}
