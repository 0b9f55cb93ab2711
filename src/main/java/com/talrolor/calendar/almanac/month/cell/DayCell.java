/*
 * Holds what a month grid needs to draw one day: a date, its day-of-month text, whether it lies in
 * the shown month or on a weekend, lunar data, an optional coloured label and icons, and a
 * selected flag. Cells are reused: bind copies a new time into the cell's own Calendar and clears
 * the label and icons. The setters return the cell, so calls can be chained after bind.
 */
package com.talrolor.calendar.almanac.month.cell;

import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;

import com.solnevik.core.calendar.Almanac;
import com.solnevik.core.calendar.DateUtils2;

import java.util.Calendar;

public class DayCell {
    public  Drawable         badgeIcon;
    private Almanac          lunarInfo;
    /**
     * Created once and never replaced; bind copies the time into it, so the caller may keep
     * changing its own Calendar afterwards.
     */
    private Calendar         date;
    public  String           label;
    public  int              labelColor;
    public  boolean          labelBold;
    public  boolean          selected;
    public  String           dayText;
    public  boolean          inMonth;
    public  boolean          weekend;
    public  boolean          highlighted;
    public  int              position;
    public  Drawable         statusIcon;
    public  boolean          holiday;

    public DayCell(Calendar calendar, boolean inMonth) {
        this.date = Calendar.getInstance();
        this.selected = false;
        this.labelBold = false;
        this.labelColor = 0;
        this.inMonth = false;
        this.weekend = false;
        this.highlighted = false;
        this.position = -1;
        bind(calendar, inMonth);
    }

    /**
     * Leaves selected, holiday and lunarInfo as they were, so a rebound cell keeps its selection
     * until setSelected is called.
     */
    private void reset() {
        this.statusIcon = null;
        this.labelColor = 0;
        this.label = null;
        this.badgeIcon = null;
        this.labelBold = false;
        this.highlighted = false;
    }

    public Calendar getDate() {
        return this.date;
    }

    public Almanac getLunarInfo() {
        return this.lunarInfo;
    }

    public void setLunarInfo(Almanac almanac) {
        this.lunarInfo = almanac;
    }

    public boolean isToday() {
        return DateUtils.isToday(this.date.getTimeInMillis());
    }

    public DayCell bind(Calendar calendar, boolean inMonth) {
        this.date.setTimeInMillis(calendar.getTimeInMillis());
        // The text has no padding, for example "7".
        this.dayText = String.valueOf(this.date.get(Calendar.DAY_OF_MONTH));
        this.inMonth = inMonth;
        this.weekend = DateUtils2.isWeekend(calendar);
        reset();
        return this;
    }

    public DayCell setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    /**
     * Selection follows the icon: a non-null drawable selects the cell and null deselects it.
     */
    public DayCell setStatusIcon(Drawable drawable) {
        this.statusIcon = drawable;
        setSelected(drawable != null);
        return this;
    }

    public DayCell setLabel(String label, int color, boolean bold, boolean highlighted) {
        this.labelColor = color;
        this.label = label;
        this.labelBold = bold;
        this.highlighted = highlighted;
        return this;
    }

    public DayCell setBadgeIcon(Drawable drawable) {
        this.badgeIcon = drawable;
        return this;
    }
}
