/*
 * Drives a pager of month grids (previous, display and next pages) from a current month and from
 * the date shared through CalendarHolder. bindMonth fills a grid's 42 DayCells, and when a swipe
 * settles, onPageChanged moves currentMonth by one and rebinds the page beyond it. A selection
 * from outside (selectDate, onChanged) either picks a cell on the current page or selects the day
 * on a neighbouring page and has the flow view move there. A jump over several months first binds
 * the target into a side page and records in pendingRebind which side to rebind afterwards.
 */
package com.talrolor.calendar.almanac.month.pager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import analytics.event.tracker.EventCounter;
import analytics.event.tracker.EventReporter;
import com.talrolor.calendar.almanac.month.CalendarCallback;
import com.talrolor.calendar.almanac.month.WHFlowView;
import com.talrolor.calendar.almanac.month.WMonthFlowView;
import com.talrolor.calendar.almanac.month.WMonthView;
import com.talrolor.calendar.almanac.month.WWeekHeadView;
import com.talrolor.calendar.almanac.month.cell.DayCell;
import com.talrolor.calendar.almanac.month.core.CalendarHolder;
import com.talrolor.calendar.almanac.month.core.ChangeListener;
import com.talrolor.calendar.almanac.month.core.LiveCalendar;
import com.solnevik.calendar.almanac.month.R;
import com.solnevik.core.calendar.CalendarBuilder;
import com.solnevik.core.calendar.DateUtils2;
import com.solnevik.core.calendar.LunarCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthPagerController implements ChangeListener, WMonthView.OnDateSelectListener, WHFlowView.PageChangeListener {
    public static final int         COLOR_BLACK        = 0xFF000000;
    public static final int         COLOR_DEFAULT_TEXT = 0xFFD03F3F;
    public static final int         COLOR_TODAY        = 0xFF2EA9DF;
    public static final int         COLOR_WEEKEND      = 0xFFD03F3F;
    /**
     * A month index is year*12 plus the zero-based month, so consecutive months differ by exactly
     * 1, including December of year Y (Y*12+11) to January of Y+1 (Y*12+12); selectDateInternal
     * ignores dates outside these bounds.
     */
    static final        int         MAX_MONTH_INDEX;
    static final        int         MIN_MONTH_INDEX;
    public              Drawable    restIcon;
    public              Drawable    workIcon;

    static {
        MAX_MONTH_INDEX = (CalendarHolder.maxDate.get(Calendar.YEAR) * 12) + CalendarHolder.maxDate.get(Calendar.MONTH);
        MIN_MONTH_INDEX = (CalendarHolder.minDate.get(Calendar.YEAR) * 12) + CalendarHolder.minDate.get(Calendar.MONTH);
    }

    protected WHFlowView     flowView;
    private   CalendarCallback      callback;
    private   WWeekHeadView  weekHeadView;
    private Calendar        currentMonth;

    private boolean         programmaticScroll         = false;
    /* Side page that must be rebound once a jump over several months has settled */
    private int             pendingRebind         = 0;

    public MonthPagerController(WHFlowView flowView, WWeekHeadView weekHead,
            CalendarCallback listener) {
        this.callback = listener;
        this.currentMonth = Calendar.getInstance();
        LiveCalendar calendar = CalendarHolder.calendar;
        // currentMonth gets its own Calendar holding a copy of the shared time, so later swipes do
        // not move the shared date.
        this.currentMonth.setTimeInMillis(calendar.getTimeInMillis());
        this.flowView = flowView;
        this.flowView.setOnPageChangeListener(this);
        Context context = this.flowView.getContext();
        Resources resources = context.getResources();
        this.restIcon = resources.getDrawable(R.drawable.rest_icon);
        this.workIcon = resources.getDrawable(R.drawable.work_icon);
        this.weekHeadView = weekHead;
        if (this.flowView instanceof WMonthFlowView) {
            ((WMonthFlowView) this.flowView).setDateChangeListener(this);
        }
        initViews();
        // initViews must run first, because indexOfDay looks the day up in the cells it binds;
        // only the display page receives the select listener here.
        currentView().selectIndex(currentView().indexOfDay(calendar), false);
        currentView().setDateSelectListener(this);
    }

    protected WMonthView currentView() {
        return (WMonthView) this.flowView.getDisplayView();
    }

    private WMonthView nextView() {
        return (WMonthView) this.flowView.getNextView();
    }

    private WMonthView prevView() {
        return (WMonthView) this.flowView.getPreView();
    }

    private void initViews() {
        // Child i is bound with month offset i-1, so the first child holds the month before
        // currentMonth, the second currentMonth and the third the month after; the week header
        // uses the same first weekday as the grids.
        this.weekHeadView.setFirstDayOfWeek(getFirstDayOfWeek());
        int childCount = this.flowView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            bindMonth((WMonthView) this.flowView.getChildAt(i), i - 1, this.currentMonth);
        }
        onMonthViewActive(currentView());
    }

    private void bindMonth(WMonthView wMonthView, int monthOffset, Calendar calendar) {
        boolean inMonth;
        CalendarBuilder calendarBuilder = CalendarBuilder.copyOf(calendar).firstDayOfMonth()
                .addMonths(monthOffset);
        // month records the target month so each of the 42 cells can be marked as inside it or as
        // a leading or trailing day.
        int month = calendarBuilder.getMonth();
        calendarBuilder.getCalendarCells(getFirstDayOfWeek());
        ArrayList<DayCell> drawData = wMonthView.getDrawData();
        int endIndex = -1;
        int startIndex = -1;
        // The month grid always holds six weeks of seven days
        for (int index = 0; index < 42; index++) {
            if (month == calendarBuilder.getMonth()) {
                inMonth = true;
            } else {
                inMonth = false;
            }
            if (inMonth && startIndex == -1) {
                startIndex = index;
            } else if (!(inMonth || startIndex == -1 || endIndex != -1)) {
                endIndex = index - 1;
            }
            DayCell dayCell;
            // Existing DayCells are rebound in place and new ones are appended only while the list
            // is shorter than 42, so after the first bind the same 42 objects are reused.
            if (index >= drawData.size()) {
                dayCell = new DayCell(calendarBuilder.getCalendar(), inMonth);
                drawData.add(dayCell);
            } else {
                DayCell existingCell = drawData.get(index);
                existingCell.bind(calendarBuilder.getCalendar(), inMonth);
                dayCell = existingCell;
            }
            dayCell.setLunarInfo(calendarBuilder.toAlmanac());
            dayCell.setSelected(false);
            calendarBuilder.addDays(1);
        }
        int rangeEnd;
        // endIndex stays -1 when the month runs to the last cell, in which case the in-month range
        // ends at 41.
        if (endIndex == -1) {
            rangeEnd = 41;
        } else {
            rangeEnd = endIndex;
        }
        wMonthView.setRange(startIndex, rangeEnd);
        wMonthView.setData(drawData, 42);
        decorateView(wMonthView);
    }

    private void refreshView(WMonthView wMonthView) {
        if (wMonthView != null) {
            wMonthView.refresh();
        }
    }

    /**
     * Does nothing in this class; it is called whenever a page becomes the active one.
     */
    public void onMonthViewActive(WMonthView wMonthView) {
    }

    /**
     * Does nothing in this class; it is called at the end of every bindMonth and by
     * refreshAllViews.
     */
    public void decorateView(WMonthView wMonthView) {
    }

    private boolean isSameMonth(Calendar calendar, Calendar calendar2) {
        return calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH);
    }

    public void scrollToNext() {
        this.flowView.moveByDirection(1);
    }

    public void scrollToPrev() {
        this.flowView.moveByDirection(-1);
    }

    @Override
    public void onChanged(int days, boolean isPassive) {
        // The shared CalendarHolder calendar itself is moved by the given number of days before it
        // is selected, so every holder of that calendar sees the new date; isPassive is passed on
        // as the smooth flag.
        Calendar date = CalendarHolder.calendar;
        date.add(Calendar.DATE, days);
        selectDateInternal(date, isPassive);
    }

    @Override
    public void onSelectChanged(WMonthView wMonthView, int selectedIndex) {
        if (wMonthView != null && wMonthView.getDrawData() != null) {
            EventCounter.count("Month.CK");
            EventReporter.report("Month.CK", "");
            if (wMonthView.getDrawData().size() > selectedIndex && selectedIndex >= 0) {
                wMonthView.getDrawData().get(selectedIndex).getDate();
            }
        }
    }

    @Override
    public void onItemLongPress(DayCell dayCell, int i) {
        LiveCalendar instance = CalendarHolder.calendar;
        instance.setTimeInMillis(dayCell.getDate().getTimeInMillis());
        if (this.callback != null) {
            this.callback.onDateLongPressed(new LunarCalendar(instance.getTimeInMillis()));
        }
    }

    @Override
    public void onPageSelected(int direction) {
        WMonthView target = null;
        if (direction == 1) {
            target = nextView();
            currentView().setDateSelectListener(null);
            target.setDateSelectListener(this);
            int nowIndex = target.getNowIndex();
            if (nowIndex >= 0) {
                target.setSelectIndex(nowIndex);
            } else {
                target.setSelectIndex(target.getFirstIndex());
            }
        } else if (direction == -1) {
            target = prevView();
            currentView().setDateSelectListener(null);
            target.setDateSelectListener(this);
            int nowIndex = target.getNowIndex();
            if (nowIndex >= 0) {
                target.setSelectIndex(nowIndex);
            } else {
                target.setSelectIndex(target.getEndIndex());
            }
        }
        if (target != null) {
            onMonthViewActive(target);
        }
        if (this.callback != null) {
            this.callback.onScrollFinished();
        }
    }

    @Override
    public void onScrollStart(int direction) {
        if (direction == 1) {
            WMonthView next = nextView();
            next.selectIndex(next.getFirstIndex(), false);
        } else if (direction == -1) {
            WMonthView prev = prevView();
            prev.selectIndex(prev.getEndIndex(), false);
        }
    }

    @Override
    public void onPageChanged(int forward) {
        if (this.programmaticScroll) {
            this.programmaticScroll = false;
        }
        // currentMonth moves one month per settled page, and scrolling stops at the CalendarHolder
        // bounds. Example: from March, selecting a day in July sets currentMonth to June, binds
        // July into the next page and stores -1; here currentMonth becomes July, the previous page
        // (still showing March) is rebound to June and the next page to August.
        this.currentMonth.add(Calendar.MONTH, forward);
        this.flowView.setCanScrollLeft(!isSameMonth(this.currentMonth, CalendarHolder.minDate));
        this.flowView.setCanScrollRight(!isSameMonth(this.currentMonth, CalendarHolder.maxDate));
        if (this.pendingRebind == 1) {
            bindMonth(nextView(), 1, this.currentMonth);
        } else if (this.pendingRebind == -1) {
            bindMonth(prevView(), -1, this.currentMonth);
        }
        this.pendingRebind = 0;
        if (forward == 1) {
            EventCounter.count("Month.SL");
            EventReporter.report("Month.SL", "");
            bindMonth(nextView(), 1, this.currentMonth);
        } else if (forward == -1) {
            EventCounter.count("Month.SR");
            EventReporter.report("Month.SR", "");
            bindMonth(prevView(), -1, this.currentMonth);
        }
        if (this.callback != null) {
            this.callback.onDateScrolled(this.currentMonth);
        }
    }

    @Override
    public boolean onSelectRequested(DayCell dayCell, int index) {
        if (dayCell.inMonth) {
            return true;
        }
        selectDate(dayCell.getDate());
        return false;
    }

    public void invalidateCurrentView() {
        currentView().invalidate();
    }

    public void refreshCurrentView() {
        onMonthViewActive(currentView());
    }

    public void refreshAllViews() {
        decorateView(currentView());
        decorateView(nextView());
        decorateView(prevView());
    }

    /**
     * Rebinds all three pages around currentMonth, so a changed getFirstDayOfWeek takes effect,
     * then reselects the shared calendar date.
     */
    public void resetViews() {
        this.weekHeadView.setFirstDayOfWeek(getFirstDayOfWeek());
        WMonthView view = prevView();
        if (view != null) {
            bindMonth(view, -1, this.currentMonth);
        }
        view = currentView();
        if (view != null) {
            bindMonth(view, 0, this.currentMonth);
        }
        view = nextView();
        if (view != null) {
            bindMonth(view, 1, this.currentMonth);
        }
        onMonthViewActive(currentView());
        selectDate(CalendarHolder.calendar);
    }

    public void releaseViews() {
        refreshView(currentView());
        refreshView(nextView());
        refreshView(prevView());
    }

    public void selectDate(Calendar day) {
        selectDateInternal(day, true);
    }

    public void selectDateInternal(Calendar day, boolean smooth) {
        boolean handled;
        int i;
        View childAt;
        // Works only while the flow view is not scrolling and the date's month index lies between
        // MIN_MONTH_INDEX and MAX_MONTH_INDEX; otherwise the call does nothing.
        if (!this.flowView.isScrolling) {
            int monthIndex = (day.get(Calendar.YEAR) * 12) + day.get(Calendar.MONTH);
            if (monthIndex <= MAX_MONTH_INDEX && monthIndex >= MIN_MONTH_INDEX) {
                int year = this.currentMonth.get(Calendar.YEAR);
                int month = this.currentMonth.get(Calendar.MONTH);
                WMonthView wMonthView = null;
                if (smooth) {
                    handled = false;
                } else if (monthIndex - ((year * 12) + month) == 0) {
                    handled = false;
                } else {
                    // The day may already be shown as a cell of a neighbouring month on this page
                    List<DayCell> drawData = currentView().getDrawData();
                    // daysBetween from the first cell gives the cell index: if the grid starts on
                    // the 23rd of the previous month and day is the 25th, i is 2 and that cell is
                    // selected without changing page.
                    if (drawData == null || (i = DateUtils2.daysBetween(drawData.get(0).getDate(), day)) < 0 || i >= currentView()
                            .getDayCount()) {
                        handled = false;
                    } else {
                        currentView().selectIndex(i, false);
                        onItemLongPress(drawData.get(i), i);
                        handled = true;
                    }
                    // Otherwise the callback hears whether the target month lies before (true) or
                    // after (false) the current one.
                    if (!(handled || monthIndex - ((year * 12) + month) == 0)) {
                        if (monthIndex - ((year * 12) + month) < 0) {
                            this.callback.onLoadingChanged(true);
                        } else {
                            this.callback.onLoadingChanged(false);
                        }
                    }
                }
                if (!handled) {
                    WMonthView targetView;
                    WMonthView farView;
                    int monthDiff = (day.get(Calendar.YEAR) * 12) + day.get(Calendar.MONTH) - ((this.currentMonth.get(Calendar.YEAR) * 12) + this.currentMonth.get(Calendar.MONTH));
                    // Same month: the selection changes on the current page and wMonthView stays
                    // null, so no page move follows.
                    if (monthDiff == 0) {
                        currentView().setSelectIndex(currentView().indexOfDay(day));
                    } else {
                        if (monthDiff == 1) {
                            targetView = nextView();
                        } else if (monthDiff == -1) {
                            targetView = prevView();
                        } else if (monthDiff > 1) {
                            // A jump forward by more than one month binds the target month into
                            // the next page and sets currentMonth one month before it, so the
                            // single-step onPageChanged lands on the target month.
                            this.currentMonth.setTimeInMillis(day.getTimeInMillis());
                            this.currentMonth.add(Calendar.MONTH, -1);
                            farView = nextView();
                            bindMonth(farView, 0, day);
                            this.pendingRebind = -1;
                            targetView = farView;
                        } else if (monthDiff < -1) {
                            // Mirror of the forward case: the previous page gets the target month
                            // and currentMonth is set one month after it.
                            this.currentMonth.setTimeInMillis(day.getTimeInMillis());
                            this.currentMonth.add(Calendar.MONTH, 1);
                            farView = prevView();
                            bindMonth(farView, 0, day);
                            this.pendingRebind = 1;
                            targetView = farView;
                        } else {
                            targetView = null;
                        }
                        wMonthView = targetView;
                    }
                }
                if (wMonthView != null) {
                    this.programmaticScroll = true;
                    // Only the target page keeps the select listener, so selection callbacks come
                    // from the page being moved to.
                    for (i = 0; i < this.flowView.getChildCount(); i++) {
                        childAt = this.flowView.getChildAt(i);
                        if (childAt != null && (childAt instanceof WMonthView)) {
                            if (childAt == wMonthView) {
                                ((WMonthView) childAt).setDateSelectListener(this);
                            } else {
                                ((WMonthView) childAt).setDateSelectListener(null);
                            }
                        }
                    }
                    wMonthView.setSelectIndex(wMonthView.indexOfDay(day));
                    this.flowView.onChildTapped(wMonthView);
                    onMonthViewActive(wMonthView);
                }
            }
        }
    }

    /**
     * Fixed to Sunday here; initViews, resetViews and every bindMonth read it, so the grids and
     * the week header share it.
     */
    public int getFirstDayOfWeek() {
        return Calendar.SUNDAY;
    }

    public boolean shouldIgnoreSwipe() {
        return false;
    }
}
