package com.talrolor.weather.calendar.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A value wheel for layouts: the platform picker, with a formatter and a change listener that
 * speak in this class's own types.
 */
public class NumberPicker extends FrameLayout {

    /**
     * Text for one value; the wheel asks for every value it shows, not only the selected one.
     */
    public interface Formatter {
        String format(int value);
    }

    /**
     * Reports this wrapper as the picker, never the inner platform wheel.
     */
    public interface OnValueChangeListener {
        void onValueChange(NumberPicker picker, int oldVal, int newVal);
    }

    private final android.widget.NumberPicker wheel;
    private Formatter formatter;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheel = new android.widget.NumberPicker(context);
        // Keeps focus off the wheel's children, so its input field never takes focus or raises a
        // keyboard.
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // The selected row is the wheel's input field: without its digit-only filter it shows the
        // formatter's words too. Nothing can be typed into it here.
        for (int i = 0; i < wheel.getChildCount(); i++) {
            if (wheel.getChildAt(i) instanceof EditText) {
                ((EditText) wheel.getChildAt(i)).setFilters(new InputFilter[0]);
            }
        }
        // The wheel fills the width and is centred; its height is its own.
        addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public int getMinValue() {
        return wheel.getMinValue();
    }

    public void setMinValue(int minValue) {
        wheel.setMinValue(minValue);
    }

    public int getMaxValue() {
        return wheel.getMaxValue();
    }

    public void setMaxValue(int maxValue) {
        wheel.setMaxValue(maxValue);
    }

    public int getValue() {
        return wheel.getValue();
    }

    public void setValue(int value) {
        wheel.setValue(value);
    }

    public void setWrapSelectorWheel(boolean wrap) {
        wheel.setWrapSelectorWheel(wrap);
    }

    /**
     * null goes back to the plain numbers.
     */
    public void setFormatter(Formatter formatter) {
        this.formatter = formatter;
        refreshDisplay();
    }

    /**
     * Shows every value again through the formatter, for formatters whose texts depend on other
     * state.
     */
    public void refreshDisplay() {
        // Captured so each platform formatter keeps the formatter of this call, even if the field
        // changes later.
        final Formatter f = formatter;
        // A new platform formatter makes the wheel drop the texts it has cached.
        wheel.setFormatter(f == null ? null : value -> f.format(value));
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // null removes the listener.
        wheel.setOnValueChangedListener(listener == null ? null
                : (picker, oldVal, newVal) -> listener.onValueChange(this, oldVal, newVal));
    }
}
