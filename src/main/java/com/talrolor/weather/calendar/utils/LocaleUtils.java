package com.talrolor.weather.calendar.utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Locale and time-of-day questions the views ask when they pick texts and day or night icons.
 */
public class LocaleUtils {

    public static boolean isChinese() {
        // startsWith also matches language codes longer than "zh".
        return Locale.getDefault().getLanguage().startsWith("zh");
    }

    /**
     * Night is before 6:00 and from 18:00 on, local time.
     */
    public static boolean isNight() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // At 17:59 it counts as day, at 18:00 as night, and at 5:59 still night.
        return hour < 6 || hour >= 18;
    }
}
