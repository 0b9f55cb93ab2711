/*
 * A FrameLayout with five number wheels (year, month, day, hour, minute) that edit one
 * LunarCalendar, shown in Gregorian or lunar terms depending on lunarMode. Each wheel listener
 * writes its value into calendar. Year, month and day changes then run refreshPickers, which
 * clamps the date into [minDate, maxDate] and rebuilds the year, month and day ranges in that
 * order, because each narrower wheel's limits depend on the wider ones. notifyDateChanged then
 * hands a clone to the listener. In lunar mode a leap month takes an extra month-wheel slot, and
 * monthWheelIndex, formatLunarMonth and onMonthChanged share that slot mapping.
 */
package com.talrolor.weather.calendar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.talrolor.weather.calendar.R;
import com.solnevik.core.calendar.Almanac;
import com.solnevik.core.calendar.DateUtils2;
import com.solnevik.core.calendar.LunarCalendar;

import java.util.Calendar;

public class DateTimePicker extends FrameLayout{

    protected NumberPicker yearPicker;
    protected NumberPicker monthPicker;
    protected NumberPicker dayPicker;
    protected NumberPicker hourPicker;
    protected NumberPicker minutePicker;

    /**
     * The default bounds are built through createDate. setRange later copies new instants into
     * these same objects rather than replacing them.
     */
    protected LunarCalendar minDate = createDate(1901, 1, 1);
    protected LunarCalendar maxDate = createDate(2099, 12, 31);
    /**
     * Holds the selected date and time. Every change handler writes into it, and refreshPickers
     * reads all wheel values back from it.
     */
    protected LunarCalendar calendar = LunarCalendar.freshInstance();
    public interface DateChangedListener {
        void onDateChanged(LunarCalendar date);
    }


    protected boolean inited = false;
    private DateChangedListener dateChangedListener = null;
    private boolean allDay = false;
    private boolean ignoreYear = false;
    /**
     * Chooses whether the year, month and day wheels use lunar fields or Gregorian fields. Change
     * it through setLunarMode so the formatters and ranges are rebuilt.
     */
    protected boolean lunarMode = false;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before findPickers, which looks the wheels up by id inside
        // it. A subclass overriding getLayout must supply the same ids.
        FrameLayout.inflate(context, getLayout(), this);
        inited = false;
        findPickers();
        // setupPickers installs formatters, runs the first refreshPickers and attaches the
        // listeners, so the wheels already show calendar when construction ends.
        setupPickers();
        monthPicker.setWrapSelectorWheel(true);
        dayPicker.setWrapSelectorWheel(true);
    }

    protected  int getLayout(){
        return R.layout.picker_datetime;
    }

    private void findPickers() {
        yearPicker = findViewById(R.id.year);
        monthPicker = findViewById(R.id.monty);
        dayPicker = findViewById(R.id.day);
        hourPicker = findViewById(R.id.hour);
        minutePicker = findViewById(R.id.min);
    }

    /**
     * 数据变更回调
     */
    protected void notifyDateChanged(){
        if(dateChangedListener != null){
            // Passes calendar.clone() rather than the field itself.
            dateChangedListener.onDateChanged(calendar.clone());
        }
    }

    /**
     * 农历月份在月表盘上的位置，闰月及其后的月份顺延一位
     */
    private int monthWheelIndex(final LunarCalendar calendar){
        // Maps a lunar month to its wheel slot. With leap month 4, months 1 to 3 stay 1 to 3,
        // plain month 4 is 4, leap month 4 becomes 5 and month 5 becomes 6. With no leap month,
        // the slot is the month plus one when the leap flag is set.
        int realValue = 0;
        int leapMonth = calendar.getLeapMonth();
        if(leapMonth > 0 ){
            if(calendar.getLunarMonth() > leapMonth){
                realValue = calendar.getLunarMonth()+1;
            }else{
                realValue = calendar.getLunarMonth() + (calendar.isLunarLeap() ? 1 : 0);
            }
        }else{
            realValue = calendar.getLunarMonth() + (calendar.isLunarLeap() ? 1 : 0);
        }

        return realValue;
    }

    private LunarCalendar createDate(int year,int month,int day){
        return new LunarCalendar(year,month, day);
    }

    /**
     * 更新月表盘，需要考虑农历的情况
     */
    protected void updateMonthRange(boolean isTopYear,boolean isBottomYear){
        // In lunar mode the range runs from slot 1 to getLunarMonthCount. The lower end is
        // replaced by minDate's slot when the year wheel is at its minimum, and the upper end by
        // maxDate's slot when the year wheel is at its maximum.
        if(lunarMode){
            monthPicker.setMinValue(
                    isTopYear ?
                            monthWheelIndex(minDate):1);

            monthPicker.setMaxValue(
                    isBottomYear ?
                            monthWheelIndex(maxDate): calendar.getLunarMonthCount());

            monthPicker.setValue(monthWheelIndex(calendar));
        }else{
            // Calendar.MONTH is zero-based, hence the +1. For example, a minDate in March has
            // MONTH 2 and gives a wheel minimum of 3.
            monthPicker.setMinValue(1+(isTopYear ? minDate.get(Calendar.MONTH) : calendar.getActualMinimum(Calendar.MONTH)));
            monthPicker.setMaxValue(1+ (isBottomYear ? maxDate.get(Calendar.MONTH) : calendar.getActualMaximum(Calendar.MONTH)));
            monthPicker.setValue(calendar.get(Calendar.MONTH)+1);
        }
    }

    /**
     * 刷新全部
     */
    protected void refreshPickers(){
        // Clamping comes first, so every range computed below is built around a date inside the
        // bounds. withDate is given only the bound's year, month and day.
        if(DateUtils2.isAfterDay(calendar,maxDate)){
            calendar.withDate(maxDate.getYear(),maxDate.getMonth(),maxDate.getDayOfMonth());
        }else if(DateUtils2.isBeforeDay(calendar,minDate)){
            calendar.withDate(minDate.getYear(),minDate.getMonth(),minDate.getDayOfMonth());
        }
        //更新年表盘

        if(lunarMode){
            yearPicker.setMinValue(minDate.getLunarYear());
            yearPicker.setMaxValue(maxDate.getLunarYear());
        }else{
            yearPicker.setMinValue(minDate.getYear());
            yearPicker.setMaxValue(maxDate.getYear());
        }
        //重置year
        updateYearPicker();
        // Year extremes must be read once the year wheel holds the new date's year, and month
        // extremes after updateMonthRange, because each narrower wheel's limits depend on these flags.
        final boolean isTopYear = isYearAtMin();
        final boolean isBottomYear = isYearAtMax();
        //更新月表盘
        updateMonthRange(isTopYear,isBottomYear);
        final boolean isTopMonth = isMonthAtMin();
        final boolean isBottomMonth = isMonthAtMax();
        //更新日表盘
        updateDayRange(isTopYear,isBottomYear,isBottomMonth,isTopMonth);

        // The hour and minute ranges are set only in their init methods, so refresh copies just
        // their values.
        hourPicker.setValue(calendar.getHour());
        minutePicker.setValue(calendar.getMinute());
    }

    protected void updateYearPicker(){
        yearPicker.setMinValue(minDate.getYear());
        yearPicker.setMaxValue(maxDate.getYear());
        if(lunarMode){
            // The year wheel shows the lunar year in lunar mode, and the Gregorian YEAR field
            // otherwise.
            yearPicker.setValue(calendar.getLunarYear());
        }else{
            yearPicker.setValue(calendar.get(Calendar.YEAR));
        }
    }

    /**
     * 更新日表盘部分
     */
    protected void updateDayRange(boolean isTopYear, boolean isBottomYear, boolean isBottomMonth, boolean isTopMonth) {
        if(lunarMode){
            // The lower bound is raised only when both the year and month wheels sit at their
            // minimum, that is, when they show minDate's month. The upper bound likewise needs
            // both wheels at their maximum.
            dayPicker.setMinValue(isTopYear && isTopMonth? minDate.getLunarDay():1);
            dayPicker.setMaxValue(isBottomYear && isBottomMonth? maxDate.getLunarDay(): calendar.getLunarMonthDays());
            // Clamps the displayed day into the new range without changing calendar. With a range
            // of 1 to 29, a stored day 30 shows as 29; with a minimum of 5, a stored day 2 shows
            // as 5.
            dayPicker.setValue(Math.max(Math.min(dayPicker.getMaxValue(), calendar.getLunarDay()),dayPicker.getMinValue()));
        }else{
            dayPicker.setMinValue(isTopYear && isTopMonth? minDate.get(Calendar.DAY_OF_MONTH): calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            // getActualMaximum gives the length of calendar's current month, for example 29 for
            // February in a leap year.
            dayPicker.setMaxValue(isBottomYear && isBottomMonth? maxDate.get(Calendar.DAY_OF_MONTH): calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dayPicker.setValue(Math.max(Math.min(dayPicker.getMaxValue(), calendar.get(Calendar.DAY_OF_MONTH)),dayPicker.getMinValue()));
        }
    }

    /**
     * 格式化农历的月份
     */
    protected String formatLunarMonth(LunarCalendar calendar,int newVal){
        // Reverses the wheel-slot mapping for labels. With leap month 4, slot 5 gets the leap
        // prefix plus month 4's name, slot 6 gets month 5's name, and slots up to 4 use their own
        // name.
        int leapMonth = calendar.getLeapMonth();
        String prefix = "";
        if(leapMonth > 0 ){
            if(newVal > leapMonth){
                if(newVal == leapMonth+1){
                    prefix = "闰";
                }
                newVal-=1;
            }
        }
        // The index is clamped to 0..11, so a slot outside 1..12 after the shift still picks a
        // name instead of failing.
        return prefix + Almanac.MONTH_NAMES[Math.max(Math.min(newVal -1,11),0)];
    }


    public String formatDay(int day){
        // Each label is computed on a clone with its day replaced, so drawing a row never changes
        // the selected date. syncLunar runs on the field before the clone is taken.
        calendar.syncLunar();
        LunarCalendar temp = calendar.clone();
        String dateFormat = "";
        if(lunarMode){
            temp.setLunarDay(day);
            dateFormat = "NN EE";
        }else{
            temp.set(Calendar.DAY_OF_MONTH,day);
            dateFormat = "d日 EE";
        }
        // A row that falls on today shows a fixed label instead of the formatted date.
        if(temp.isToday()){
            return "今天";
        }

        return  temp.format(dateFormat);
    }
    /**
     * 设置日期控件
     */
    protected void initDayPicker(){

        // Both modes install a formatter that calls formatDay, which checks lunarMode itself every
        // time a row is formatted.
        if(lunarMode){
            dayPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return formatDay(value);
                }
            });
        }else{
            dayPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return formatDay(value);
                }
            });
        }
        dayPicker.refreshDisplay();
    }

    /**
     * 设置时
     */
    protected void initHourPicker(){

        // The 0..23 range is set only here; refreshPickers updates just the value.
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        hourPicker.setWrapSelectorWheel(true);
        hourPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value + "时";
            }
        });
    }

    /**
     * 设置分
     */
    protected void initMinutePicker(){

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setWrapSelectorWheel(true);
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
        minutePicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value + "分";
            }
        });
    }

    public LunarCalendar getCurrentDate() {
        return calendar.clone();
    }

    /**
     * 设置月份选择
     */
    protected void initMonthPicker(){
        if(lunarMode){
            monthPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    // Lunar labels depend on calendar's current leap month, so the same slot can
                    // get a different name after the year changes.
                    return formatLunarMonth(calendar,value);
                }
            });
        }else{
            monthPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return value + "月";
                }
            });
        }
        monthPicker.refreshDisplay();
    }

    /**
     * 设置选择变化
     */
    protected void setupPickers(){

        // Formatters and the fixed hour and minute ranges are set first. refreshPickers then fills
        // the date wheels from calendar, and only after that are the listeners attached. This
        // method runs from the constructor and again from setLunarMode.
        initYearPicker();
        initMonthPicker();
        initDayPicker();
        initHourPicker();
        initMinutePicker();
        // Year wrapping is switched on at every setup. setWrapSelectorWheels can override it until
        // setLunarMode runs setup again.
        yearPicker.setWrapSelectorWheel(true);

        refreshPickers();

        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onYearChanged(picker,oldVal,newVal);

            }


        });

        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onMonthChanged(picker,oldVal,newVal);

            }
        });

        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onDayChanged(picker,oldVal,newVal);
            }
        });

        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onHourChanged(picker,oldVal,newVal);
            }
        });

        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                onMinuteChanged(picker,oldVal,newVal);
            }
        });

    }


    /**
     * 初始化年控件
     */
    protected void initYearPicker(){

        // In lunar mode, the bounds and value are the lunar years of minDate, maxDate and
        // calendar. The label suffix is the same in both modes.
        if(lunarMode){
            yearPicker.setMinValue(minDate.getLunarYear());
            yearPicker.setMaxValue(maxDate.getLunarYear());
            yearPicker.setValue(calendar.getLunarYear());
            yearPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return value + "年";
                }
            });
        }else{
            yearPicker.setMinValue(minDate.get(Calendar.YEAR));
            yearPicker.setMaxValue(maxDate.get(Calendar.YEAR));
            yearPicker.setValue(calendar.get(Calendar.YEAR));
            yearPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return value + "年";
                }
            });
        }
        yearPicker.refreshDisplay();
    }

    public boolean isLunarMode() {
        return lunarMode;
    }

    /**
     * These four checks compare a wheel's value with its bound. They only mean something after
     * that wheel's range and value are refreshed, which is why refreshPickers reads them in
     * sequence.
     */
    protected boolean isMonthAtMax() {
        return (monthPicker.getValue() == monthPicker.getMaxValue());
    }

    protected boolean isYearAtMax() {
        return (yearPicker.getValue() == yearPicker.getMaxValue());
    }

    protected boolean isMonthAtMin() {
        return (monthPicker.getValue() == monthPicker.getMinValue());
    }

    protected boolean isYearAtMin() {
        return (yearPicker.getValue() == yearPicker.getMinValue());
    }

    /**
     * A day change still runs the full refresh, which clamps the date into the bounds and re-syncs
     * every wheel before the listener is told.
     */
    protected void onDayChanged(NumberPicker picker,int oldVal,int newVal){
        if (lunarMode){
            calendar.setLunarDay(newVal);
        }else{
            calendar.set(Calendar.DAY_OF_MONTH, newVal);
        }
        refreshPickers();
        notifyDateChanged();
    }
    protected void onHourChanged(NumberPicker picker,int oldVal,int newVal){

        // Hour and minute changes skip refreshPickers because no wheel range depends on the time
        // of day.
        calendar.set(Calendar.HOUR_OF_DAY, newVal);
        notifyDateChanged();
    }
    public void setAllday(boolean allday) {

        // Unchanged values return early. Hiding the wheels leaves the hour and minute in calendar
        // as they were.
        if(this.allDay == allday){
            return;
        }
        this.allDay = allday;
        if(allDay){
            hourPicker.setVisibility(GONE);
            minutePicker.setVisibility(GONE);
        }else{
            hourPicker.setVisibility(VISIBLE);
            minutePicker.setVisibility(VISIBLE);
        }
    }

    public void setDate(LunarCalendar calendar) {
        // Only the instant is copied into the existing calendar, so the caller's object is not
        // kept. refreshPickers then clamps the date. No listener is notified.
        this.calendar.setTimeInMillis(calendar.getTimeInMillis());
        refreshPickers();
    }

    public void setDateChangedListener(DateChangedListener dateChangedListener) {
        this.dateChangedListener = dateChangedListener;
    }

    public void setIgnoreYear(boolean ignoreYear) {

        if(this.ignoreYear == ignoreYear){
            return;
        }
        this.ignoreYear = ignoreYear;
        // This only hides the year wheel; the year stored in calendar stays as it was.
        this.yearPicker.setVisibility(ignoreYear ?  GONE : VISIBLE);
    }

    public void setLunarMode(boolean lunarMode) {
        if(this.lunarMode == lunarMode){
            return;
        }
        this.lunarMode = lunarMode;

        // setupPickers rebuilds the formatters and year bounds for the new mode and refreshes all
        // wheels.
        setupPickers();
        refreshPickers();
    }

    public void setMaxDate(LunarCalendar calendar) {
        // Delegates to setRange with the current minimum, so the date goes through the same copy
        // and clamp.
        setRange(minDate,calendar);
    }

    public void setMinDate(LunarCalendar calendar) {
        setRange(calendar,maxDate);
    }

    protected void onMinuteChanged(NumberPicker picker, int oldVal, int newVal) {
        calendar.set(Calendar.MINUTE, newVal);
        notifyDateChanged();
    }

    /**
     * In lunar mode, a value up to the leap month is a plain month; above it the month is one
     * lower, and exactly leapMonth+1 marks the leap month.
     */
    protected void onMonthChanged(NumberPicker picker, int oldVal, int newVal){
        // With leap month 6, slot 6 sets plain month 6, slot 7 sets month 6 with the leap flag,
        // and slot 8 sets plain month 7.
        if(lunarMode){
            int leapMonth = calendar.getLeapMonth();
            if(leapMonth == 0 ){
                calendar.setLunarMonth(newVal,false);
            }else{
                if(newVal <= leapMonth){
                    calendar.setLunarMonth(newVal,false);
                }else if(newVal > leapMonth){
                    calendar.setLunarMonth(newVal-1,(newVal == leapMonth +1));
                }
            }
        }else{
            // The wheel shows months 1..12, while Calendar.MONTH is zero-based.
            calendar.set(Calendar.MONTH, newVal - 1);
        }
        refreshPickers();
        notifyDateChanged();
    }
    protected  void onYearChanged(NumberPicker picker,int oldVal,int newVal){
        if(lunarMode){
            // A new year can change the leap month and month lengths, so refreshPickers recomputes
            // the month and day ranges around it.
            calendar.setLunarYear(newVal);
        }else{
            calendar.set(Calendar.YEAR, newVal);
        }
        refreshPickers();
        notifyDateChanged();
    }


    public void setRange(LunarCalendar min,LunarCalendar max){
        // Copies the instants into the existing bound objects, so the caller's calendars are not
        // kept. The refresh then re-clamps calendar and rebuilds the wheels.
        minDate.setTimeInMillis(min.getTimeInMillis());
        maxDate.setTimeInMillis(max.getTimeInMillis());
        refreshPickers();
    }

    /**
     * Arguments follow the wheel order: year, month, day, hour, minute.
     */
    public void setWrapSelectorWheels(boolean y,boolean M,boolean d,boolean h,boolean m){
        yearPicker.setWrapSelectorWheel(y);
        monthPicker.setWrapSelectorWheel(M);
        dayPicker.setWrapSelectorWheel(d);
        hourPicker.setWrapSelectorWheel(h);
        minutePicker.setWrapSelectorWheel(m);
    }
    public void setPickersVisible(boolean y,boolean M,boolean d,boolean h,boolean m){
        // GONE rather than INVISIBLE means a hidden wheel takes no space. calendar keeps all its
        // fields.
        this.yearPicker.setVisibility(y ? VISIBLE : GONE);
        this.monthPicker.setVisibility(M ? VISIBLE : GONE);
        this.dayPicker.setVisibility(d ? VISIBLE : GONE);
        this.hourPicker.setVisibility(h ? VISIBLE : GONE);
        this.minutePicker.setVisibility( m ? VISIBLE : GONE);
    }
}
