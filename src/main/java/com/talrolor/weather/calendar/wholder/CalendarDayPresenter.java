/*
 * Fills every day cell of a month view with a label, a holiday badge and a weather icon, then
 * redraws that view. decorateView runs bindDayData on an IO thread and passes its one result to
 * refreshView on the main thread. The constructor subscribes to two LiveData sources. When
 * festival data becomes ready, every view is redrawn. A weather change first resets the shared
 * DayDrawableCache so the redraw picks up new icons. Long presses are passed on as a lunar date to
 * the callback given to setListener.
 */
package com.talrolor.weather.calendar.wholder;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.talrolor.calendar.almanac.month.CalendarCallback;
import com.talrolor.calendar.almanac.month.WHFlowView;
import com.talrolor.calendar.almanac.month.WMonthView;
import com.talrolor.calendar.almanac.month.WWeekHeadView;
import com.talrolor.calendar.almanac.month.cell.DayCell;
import com.talrolor.calendar.almanac.month.core.CalendarHolder;
import com.talrolor.calendar.almanac.month.pager.MonthPagerController;
import com.talrolor.weather.calendar.day.CityWeather;
import com.talrolor.weather.calendar.main.weater.CityManager;
import com.talrolor.weather.calendar.provider.FestivalRepository;
import com.solnevik.core.calendar.LunarCalendar;

import java.util.ArrayList;
import java.util.Calendar;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CalendarDayPresenter extends MonthPagerController {
    private CalendarCallback dayClickListener;
    DayDrawableCache drawableCache = new DayDrawableCache();

    public CalendarDayPresenter(WHFlowView flowView, WWeekHeadView weekHeadView, CalendarCallback listener) {
        super(flowView, weekHeadView, listener);

        // The flow view's context is cast to LifecycleOwner, so it must be one, such as an
        // activity; both observers are tied to that owner's lifecycle.
        FestivalRepository.getDataReadyData().observe((LifecycleOwner) flowView.getContext(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean ready) {
                CalendarDayPresenter.this.onCacheUpdated(ready);
            }
        });
        CityManager.getInstance().weatherLiveData.observe((LifecycleOwner) flowView.getContext(), new Observer<CityWeather>() {
            @Override
            public void onChanged(CityWeather cityWeather) {
                CalendarDayPresenter.this.onWeatherUpdated(cityWeather);
            }
        });
    }

    public void setListener(CalendarCallback listener) {
        dayClickListener = listener;
    }

    @Override
    public void onItemLongPress(DayCell day, int position) {
        // The super call runs first, so the lunar date is built from CalendarHolder.calendar as
        // that call leaves it; it is sent only when setListener has given a listener.
        super.onItemLongPress(day, position);

        if (dayClickListener != null) {
            dayClickListener.onDateScrolled(new LunarCalendar(CalendarHolder.calendar.getTimeInMillis()));

        }
    }

    @Override
    public void decorateView(final WMonthView view) {
        // fill the month's day cells off the main thread, then redraw on the main thread
        Observable<String> observable = Observable.create(subscriber -> bindDayData(view, subscriber));

        // A failed fill is dropped; the next refresh fills the month again.
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext(Observable.empty()).onExceptionResumeNext(Observable.empty()).subscribe(s -> refreshView(view, s));

    }

    @Override
    public void onMonthViewActive(WMonthView view) {

    }

    /**
     * Writes straight into the cells from getDrawData while on the IO thread. For each date it
     * settles one label by priority, sets a badge and a weather icon, and at the end emits one
     * value.
     */
    private void bindDayData(WMonthView view, Subscriber<? super String> subscriber) {
        ArrayList<DayCell> list = view.getDrawData();
        for (int i = 0; i < list.size(); i++) {
            DayCell day = list.get(i);
            LunarCalendar lunarCalendar = LunarCalendar.from(day.getDate());
            // A festival lookup may be replaced below: one with priority 8 or less gives way to a
            // solar term name, and one with priority 7 or less gives way to the season text.
            FestivalRepository.Festival f = FestivalRepository.getFirstFestival(day.getDate(), false, shouldIgnoreSwipe() ? 0 : 2 | 1);

            if (f != null) {
                if (f.priority != 10 && day.holiday) {

                }
                f.withTouchState(0xFF2ea9df, false);
                if (f.priority == 9) {

                }
            }

            // The solar term name wins over anything with priority up to 8; once it is set with
            // priority 8, the check below still lets the season text replace it.
            if (f == null || f.priority <= 8) {
                String m = lunarCalendar.getSolarTermName();
                if (!TextUtils.isEmpty(m)) {
                    f = new FestivalRepository.Festival(m, 8, 0);
                    f = f.withTouchState(0xFFd03f3f, false);

                }
            }
            // The season text from getFuAndNineText has priority 7, so it replaces any earlier
            // label with priority 7 or below, including the solar term name from the step above.
            if (f == null || f.priority <= 7) {
                String seasonText = lunarCalendar.getFuAndNineText();
                if (!TextUtils.isEmpty(seasonText)) {
                    f = new FestivalRepository.Festival(seasonText, 7, 0);
                    if (day.holiday) {

                    }
                    f = f.withTouchState(0xFF2ea9df, false);

                }
            }


            // A label that survived the priority steps shows its display name and touch flag.
            // Without one, lunar day 1 shows the lunar month label and any other day shows the
            // lunar day label.
            if (f != null) {
                day.setLabel(f.getDisplayName(), 0xFF0069e5, f.touchFlag, true);
            } else {
                if (lunarCalendar.getLunarDay() == 1) {
                    day.setLabel(day.getLunarInfo().getMonthLabel(), 0xFF29136d, false, false);
                } else {
                    day.setLabel(day.getLunarInfo().getDayLabel(), 0xFF29136d, false, false);
                }
            }
            //set vocation
            int vocationType = FestivalRepository.getVocationIndexForDate(day.getDate());
            // An index of -1 means no entry and clears any earlier badge; 2 picks workIcon and any
            // other index picks restIcon.
            if (vocationType != -1) {
                Drawable badgeIcon;
                if (vocationType == 2) {
                    badgeIcon = workIcon;
                } else {
                    badgeIcon = restIcon;
                }
                day.setBadgeIcon(badgeIcon);
            } else {
                day.setBadgeIcon(null);
            }
            //set weather drawable
            day.statusIcon = drawableCache.getDrawable(day.getDate());
        }
        // One value follows a full pass over the cells, so refreshView runs once per decorateView
        // call.
        subscriber.onNext("success");
        subscriber.onCompleted();
    }

    /**
     * Sunday and Tuesday give 0xFFd4bcf7, the other five days 0xFFFF8787, and any other value
     * white.
     */
    private int colorForWeek(int week) {
        switch (week) {
            case Calendar.SUNDAY:
            case Calendar.TUESDAY:
                return 0xFFd4bcf7;
            case Calendar.MONDAY:
            case Calendar.WEDNESDAY:
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
            case Calendar.SATURDAY:
                return 0xFFFF8787;
            default:
                return Color.WHITE;
        }
    }

    private void refreshView(final WMonthView view, String s) {
        // When flowView is set, the invalidate is queued on its message queue; otherwise the month
        // view is invalidated at once.
        if (flowView != null) {
            flowView.post(new Runnable() {
                @Override
                public void run() {
                    view.invalidate();
                }
            });

        } else {
            view.invalidate();
        }
    }

    /**
     * The ready value is not read; any change redraws every month view.
     */
    private void onCacheUpdated(Boolean ready) {
        refreshAllViews();
    }

    private void onWeatherUpdated(CityWeather cityWeather) {
        // clearCache also reloads from the current weather, so the fills started by
        // refreshAllViews read the new icons.
        drawableCache.clearCache();
        refreshAllViews();
    }

    @Override
    public int getFirstDayOfWeek() {
        // Weeks in the month grid start on Sunday.
        return Calendar.SUNDAY;
    }
}
