/*
 * A GridView whose onMeasure only calls GridView's own, so it measures and lays out exactly like a
 * plain GridView.
 */
package com.talrolor.weather.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CityChooseGridView extends GridView {
    public CityChooseGridView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public CityChooseGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
