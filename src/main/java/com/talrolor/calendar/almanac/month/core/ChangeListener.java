/*
 * Single callback receiving an int type and a boolean flag on each change.
 */
package com.talrolor.calendar.almanac.month.core;

public interface ChangeListener {
  void onChanged(int type, boolean pre);
}
