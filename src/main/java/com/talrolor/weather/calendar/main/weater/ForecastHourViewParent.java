/*
 * Each scroll change passes the new horizontal offset to the child when it is a
 * ForecastForHourView. Any other child is left alone.
 */
package com.talrolor.weather.calendar.main.weater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller of the 24-hour chart; tells the chart its scroll so the marker follows.
 */
public class ForecastHourViewParent extends HorizontalScrollView {

    public ForecastHourViewParent(Context context) {
        super(context);
    }

    public ForecastHourViewParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only child 0 is checked, since a HorizontalScrollView holds a single direct child.
        View child = getChildAt(0);
        if (child instanceof ForecastForHourView) {
            ((ForecastForHourView) child).setCurrentX(l);
        }
    }
}
