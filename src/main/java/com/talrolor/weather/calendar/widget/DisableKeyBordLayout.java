/*
 * A FrameLayout that hides the soft keyboard once per touch gesture, as soon as the gesture starts
 * scrolling. dispatchTouchEvent feeds every event to a GestureDetector and then returns the normal
 * dispatch result, so children still receive and handle all touches.
 */
package com.talrolor.weather.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.talrolor.weather.calendar.utils.KeyboardUtils;

public class DisableKeyBordLayout extends FrameLayout {
    private GestureDetector gestureDetector;

    public DisableKeyBordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            boolean scrolled = false;

            @Override
            public boolean onDown(MotionEvent e) {
                // onDown resets the flag, so the keyboard is hidden at most once per gesture.
                scrolled = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scrolled) {
                    KeyboardUtils.hideKeyboard(context, getRootView());
                    scrolled = true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
