/*
 * A SingleWebComponent put into ad mode when built; its onTouchEvent always returns false, so it
 * never consumes a touch itself.
 */
package com.talrolor.weather.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 广告视图
 */

public class AdWebView extends SingleWebComponent {
    public AdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webController.setAdMode(true);
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
