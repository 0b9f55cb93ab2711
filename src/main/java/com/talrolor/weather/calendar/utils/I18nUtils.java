package com.talrolor.weather.calendar.utils;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

/**
 * The app's texts are written in simplified Chinese; Traditional-Chinese locales (TW, HK, MO)
 * see them in traditional characters.
 */
public class I18nUtils {
    private static Transliterator toTraditional;

    public static CharSequence translate(CharSequence text) {
        Locale locale = Locale.getDefault();
        boolean traditional = "zh".equals(locale.getLanguage())
                && ("TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry()) || "MO".equals(locale.getCountry()));
        // android.icu.text.Transliterator exists from API 29 (Q). Older devices get the text
        // unchanged.
        if (!traditional || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return text;
        }
        // The transliterator is built on first need and reused afterwards.
        if (toTraditional == null) {
            toTraditional = Transliterator.getInstance("Hans-Hant");
        }
        // toString() drops any spans the input carried.
        return toTraditional.transliterate(text.toString());
    }
}
