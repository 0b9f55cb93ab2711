/*
 * Draws a row of seven weekday labels split into columns the same way as the month grid. onLayout
 * divides the content width into seven columns, with the first extraColumns columns one pixel
 * wider. onDraw centres each label in its column and on a shared baseline. setFirstDayOfWeek
 * accepts only Sunday or Monday and shifts which name goes in each column.
 */
package com.talrolor.calendar.almanac.month;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talrolor.weather.calendar.utils.DisplayUtils;

import java.util.Calendar;

public class WWeekHeadView extends ImageView {
    /**
     * Eight entries so index 7 repeats Sunday. With Monday first (Calendar.MONDAY is 2), column 6
     * gives 6 + 2 - 1 = 7.
     */
    static final String[] weekdayNames = {"日", "一", "二", "三", "四", "五", "六", "日"};
    Paint linePaint = null;
    private int weekdayColor = 0xff29136d;
    private int weekendColor = 0xff29136d;
    private int firstDayOfWeek = Calendar.SUNDAY;
    Paint textPaint;
    private float textHeight = 0.0f;

    Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    String dayLabel;
    int dayIndex = 0;
    int columnWidth = 0;
    int extraColumns;
    float textBaseline = -1.0f;
    public WWeekHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Centres the text box vertically, then moves to its baseline, less 2 dp. Example: height 40
     * and textHeight 16 give 12 + 16 = 28 before the 2 dp shift.
     */
    private void updateBaseline() {
        ensureTextHeight();
        textBaseline = (getHeight() - textHeight) / 2.0f;
        textBaseline = textBaseline + textHeight - DisplayUtils.dpToPx(getContext(), 2f);
    }

    /**
     * Measured once; 0 means not yet measured.
     */
    private void ensureTextHeight() {
        if (textHeight != 0)
            return;
        textPaint.getFontMetrics(fontMetrics);
        textHeight = fontMetrics.descent - fontMetrics.ascent;
    }

    private void initPaints() {

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(DisplayUtils.spToPx(getContext(),12));
        textPaint.setTextAlign(Paint.Align.CENTER);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(),1f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updateBaseline();
        for (int i = 0; i < 7; i++) {
            int x ;
            dayIndex = (i + firstDayOfWeek) - 1;
            dayLabel = weekdayNames[dayIndex];
            x = i < extraColumns ? (columnWidth + 1) * i :  (columnWidth + 1) * extraColumns + columnWidth * (i - extraColumns);
            int cellWidth = i < extraColumns ? columnWidth + 1 : columnWidth;
            // Sunday (index 0 or 7) and Saturday (6) take weekendColor.
            if (dayIndex == 0 || dayIndex == 6 || dayIndex == 7) {
                textPaint.setColor(weekendColor);
            } else {
                textPaint.setColor(weekdayColor);
            }
            // x moves from the column's left edge to its centre, because textPaint centres the
            // text on x.
            x = getPaddingLeft() + x + (cellWidth / 2);
            canvas.drawText(dayLabel,x,textBaseline, textPaint);

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Stays 0 until the first layout, so labels drawn before then all sit at the left padding.
        columnWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7;
        extraColumns = (getWidth() - getPaddingLeft() - getPaddingRight()) % 7;
    }

    /**
     * Any value other than Sunday or Monday is ignored and keeps the current setting.
     */
    public void setFirstDayOfWeek(int firstDay) {
        if (firstDay != Calendar.SUNDAY && firstDay != Calendar.MONDAY) {
            return;
        }
        firstDayOfWeek = firstDay;
        invalidate();
    }

}
