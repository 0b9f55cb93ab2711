/*
 * Shares one LiveCalendar and the 1901 to 2099 date range across the app; observers of
 * getCalendarLiveData see each setTimeInMillis on calendar.
 */
package com.talrolor.calendar.almanac.month.core;

import androidx.lifecycle.MutableLiveData;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarHolder {
  public static final LiveCalendar calendar = LiveCalendar.create();
  public static boolean pageScrolling = false;
  /**
   * Upper bound of the supported range, the last second of 2099.
   */
  public static final Calendar maxDate = new GregorianCalendar(2099,Calendar.DECEMBER,31,23,59,59);
  /**
   * Lower bound of the supported range, the first second of 1901.
   */
  public static final Calendar minDate = new GregorianCalendar(1901,Calendar.JANUARY,1,0,0,0);
  public static MutableLiveData<Calendar> getCalendarLiveData(){
    return calendar.getLiveData();
  }
}
