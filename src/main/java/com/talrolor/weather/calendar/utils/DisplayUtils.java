/*
 * Both conversions go through TypedValue.applyDimension with the context's display metrics, so the
 * results follow that context's density and, for sp, its font scale.
 */
package com.talrolor.weather.calendar.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts density-independent and scaled sizes to pixels for the current display.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 1.5 dp at density 2.75 is 4.125 px, which gives 4.
        return Math.round(dpToPxF(context, dp));
    }

    public static float dpToPxF(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
