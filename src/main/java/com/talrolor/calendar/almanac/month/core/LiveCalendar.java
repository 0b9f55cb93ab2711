package com.talrolor.calendar.almanac.month.core;

import androidx.lifecycle.MutableLiveData;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Calendar that posts itself to a shared LiveData whenever its time is set.
 */
public class LiveCalendar extends GregorianCalendar {
  /**
   * Static, so every LiveCalendar instance posts to this same LiveData.
   */
  private static MutableLiveData<Calendar> liveData = new MutableLiveData();

  public static LiveCalendar create() {
    return new LiveCalendar();
  }

  public MutableLiveData<Calendar> getLiveData() {
    return liveData;
  }

  public long getTimeInMillis() {
    return super.getTimeInMillis();
  }

  /**
   * postValue hands over this same mutable object, so observers see later changes too, and several
   * quick posts may collapse into the last one.
   */
  public void setTimeInMillis(long millis) {
    super.setTimeInMillis(millis);
    liveData.postValue(this);
  }
}
