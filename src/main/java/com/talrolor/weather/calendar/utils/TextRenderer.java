package com.talrolor.weather.calendar.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;

/**
 * Draws one line of text at (x, y) with the paint's alignment; empty text draws nothing.
 */
public class TextRenderer {
    public static final TextRenderer instance = new TextRenderer();

    public void draw(Canvas canvas, String text, int x, int y, Paint paint) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // y is the text baseline, not its top. x is the left, centre or right edge, depending on
        // the paint's alignment.
        canvas.drawText(text, x, y, paint);
    }
}
