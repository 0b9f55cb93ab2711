/*
 * A frame that shows only its first child, pinned to the top-left corner, and paints each added
 * child with backgroundColor. onMeasure lets FrameLayout measure the children first, then replaces
 * the result with the spec's full width and a height taken from child 0.
 */
package com.talrolor.weather.calendar.main.weater;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AdHolder extends FrameLayout {
    int backgroundColor = Color.WHITE;
    private int offsetTop = 0;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // With no child, the holder takes its full width but zero height. A child measured at 0
        // also keeps it at 0 rather than offsetTop tall. A 250px child gives 250 + offsetTop, and
        // because onLayout places the child at y=0, any extra space sits below it.
        if (childCount < 1) {
            setMeasuredDimension(widthSize, 0);
        } else {
            int childHeight = getChildAt(0).getMeasuredHeight();
            int height = childHeight == 0 ? 0 : (childHeight + offsetTop);
            setMeasuredDimension(widthSize, height);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The colour is read when the child is added, so changing backgroundColor later leaves
        // children already added unchanged.
        child.setBackgroundColor(backgroundColor);
    }

    public AdHolder(Context context) {
        this(context, null);
    }

    public AdHolder(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
