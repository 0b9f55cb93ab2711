/*
 * Process-wide static settings filled in by init, plus helpers for Base64 text, cached asset
 * typefaces and bounds-checked list reads; appContext, appKey and channel stay null until init
 * runs.
 */
package com.talrolor.calendar.almanac.month.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Base64;

import java.util.HashMap;
import java.util.List;

public class AppHelper {
  public static String appKey;
  public static Context appContext;
  public static String channel;
  public static int mode = 0;
  private static HashMap<String, Typeface> typefaceCache = new HashMap<>();
  public static String decodeBase64(String ids) {
    if (!TextUtils.isEmpty(ids)) {
      return new String(Base64.decode(ids, Base64.DEFAULT));
    }
    return ids;
  }
  public static void clearTypefaceCache(){
    typefaceCache.clear();
  }
  /**
   * Returns null for "font_lunar" in any case before touching the cache; any other name loads
   * assets/fonts/<name> once and reuses it, and falls back to Typeface.DEFAULT when loading
   * throws, caching nothing, so later calls retry.
   */
  public static Typeface loadTypeface(Context context, String font) {
    Typeface tf = null;
    if("font_lunar".equalsIgnoreCase(font)){
      return tf;
    }
    try {
      if (!typefaceCache.containsKey(font)) {
        typefaceCache.put(font, Typeface.createFromAsset(context.getAssets(), "fonts/" + font));
      }
      tf = typefaceCache.get(font);
    } catch (Exception e) {
    }
    if (tf == null) {
      tf = Typeface.DEFAULT;
    }
    return tf;
  }
  
  public static <T> T getOrNull(List<T> list, int index) {
    if (list == null || list.isEmpty() || index >= list.size() || index < 0) {
        return null;
    } else {
        return list.get(index);
    }
  }

  /**
   * Activities are swapped for their application context so the static field never keeps an
   * activity alive.
   */
  public static void init(Context context, String appKey, String channel, int mode) {
    if(context instanceof Activity){
      appContext = context.getApplicationContext();
    } else {
      appContext = context;
    }
    AppHelper.appKey = appKey;
    AppHelper.channel = channel;
    AppHelper.mode = mode;
  }
}
