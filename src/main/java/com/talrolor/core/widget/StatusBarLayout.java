/*
 * Frame layout that adds the status bar height to its top padding once, at construction, on KitKat
 * and later. The height is cached in a static field, so all instances in the process reuse the
 * first value.
 */
package com.talrolor.core.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.talrolor.weather.calendar.utils.DisplayUtils;

public class StatusBarLayout extends FrameLayout {
  private static int statusBarHeight = -1;
  static int statusBarHeightResId = -1;
  private boolean paddingApplied = false;
  public StatusBarLayout(final Context context,
                         final AttributeSet attrs) {
    super(context, attrs);
    applyStatusBarPadding();
  }

  // Looks up the internal status_bar_height dimen id by reflection; falls back to 20dp.
  public static int computeStatusBarHeight(final Context context) {
    try {
      // The resolved id is kept in a static field, so reflection only runs until one lookup
      // succeeds.
      if (statusBarHeightResId < 1) {
        final Class<?> clazz = Class.forName("com.android.internal.R$dimen");
        final Object object = clazz.newInstance();
        statusBarHeightResId = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
      }
    } catch (Throwable e) {
      // Any failure of the reflective lookup returns 20dp converted to pixels instead.
      return DisplayUtils.dpToPx(context, 20.0F);
    }
    return context.getResources().getDimensionPixelSize(StatusBarLayout.statusBarHeightResId);
  }

  public static int getStatusBarHeight(final Context context) {
    // Values below 1 count as not yet computed, so the starting -1 triggers the first lookup.
    if (statusBarHeight < 1) {
      statusBarHeight = computeStatusBarHeight(context);
    }
    return statusBarHeight;
  }

  public void applyStatusBarPadding() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !paddingApplied) {
      // The flag stops repeated calls from adding the status bar height to the top padding more
      // than once.
      paddingApplied=true;
      setPadding(getPaddingLeft(), getPaddingTop() + getStatusBarHeight(getContext()), getPaddingRight(),getPaddingBottom());
    }
  }


  @Override
  public WindowInsets dispatchApplyWindowInsets(final WindowInsets insets) {
    return super.dispatchApplyWindowInsets(insets);
  }
}
