/*
 * Inherits all three-page scrolling from the flow container unchanged, adding only a field and
 * setter that hold a date ChangeListener.
 */
package com.talrolor.calendar.almanac.month;

import android.content.Context;
import android.util.AttributeSet;
import com.talrolor.calendar.almanac.month.core.ChangeListener;

public class WMonthFlowView extends WHFlowView {

    private ChangeListener dateChangeListener;

    public WMonthFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDateChangeListener(ChangeListener dateChangeListener) {
        this.dateChangeListener = dateChangeListener;
    }
}
