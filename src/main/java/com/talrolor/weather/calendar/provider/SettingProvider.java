/*
 * Every method opens the "setting_provider" file through the application context, so a passed
 * activity is not held. Strings and longs share that one file under the caller's keys. Writes use
 * apply: the value is readable at once, and the disk write follows in the background.
 */
package com.talrolor.weather.calendar.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent config store (online config values and their bookkeeping keys).
 */
public class SettingProvider {
    private static final String NAME = "setting_provider";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * This tells an unset key from one stored with the same value as the default.
     */
    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
