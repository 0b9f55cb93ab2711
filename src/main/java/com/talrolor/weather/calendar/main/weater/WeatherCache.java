/*
 * Stores small values as JSON CacheEntry objects in SharedPreferences, one preferences file per
 * key, with the entry saved under that same key. Savers pass a time that is kept in expireTime,
 * and readers choose how to judge it. isExpired and isValid treat it as an expiry time.
 * isOlderThan measures the gap from it in either direction, so a save time works as an age.
 */
package com.talrolor.weather.calendar.main.weater;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.talrolor.weather.calendar.core.App;
import com.talrolor.weather.calendar.utils.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.lang.reflect.Type;

public class WeatherCache {

    /**
     * Parses with the raw CacheEntry class, so Gson cannot know T and builds value from the JSON
     * alone; getEntryAsType keeps the type. A missing key gives an empty entry rather than null.
     */
    public static <T> CacheEntry<T> getEntry(String key) {
        String json = getPrefs(key).getString(key, null);
        if (TextUtils.isEmpty(json))
            return new CacheEntry<T>();
        return gson.fromJson(json, CacheEntry.class);
    }

    /**
     * Any parse failure gives an empty entry instead of an exception.
     */
    public static <T> CacheEntry<T> getEntryAsType(String key, Type type) {
        try {
            String json = getPrefs(key).getString(key, null);
            if (TextUtils.isEmpty(json))
                return new CacheEntry<>();
            return gson.fromJson(json, type);
        } catch (Throwable e) {
            return new CacheEntry<>();
        }
    }

    /**
     * Unlike getEntryAsType, a parse failure here gives null, while empty input gives an empty
     * entry.
     */
    public static <T> CacheEntry<T> parseEntry(String json, Type type) {
        try {
            if (TextUtils.isEmpty(json))
                return new CacheEntry<>();
            return gson.fromJson(json, type);
        } catch (Throwable e) {
            Log.e("Cache", "获取缓存失败。");
        }
        return null;
    }

    /**
     * The key also names the preferences file, so each key lives in its own file.
     */
    public static SharedPreferences getPrefs(String name) {

        return App.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static CacheEntry<String> getEntryFromJson(String key) {
        String json = getPrefs(key).getString(key, null);
        if (json != null)
            return JsonUtils.fromJson(json, CacheEntry.class);

        return new CacheEntry<>();
    }

    public static String buildJson(String data, long expireTime, String source) {
        CacheEntry<String> entry = new CacheEntry<String>(data, expireTime, source);
        return gson.toJson(entry);
    }

    public static <T> void saveEntry(String key, T data, long expire, String source) {
        CacheEntry<T> entry = new CacheEntry<T>(data, expire, source);
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        getPrefs(key).edit().putString(key, gson.toJson(entry)).apply();
    }

    public static void saveString(String key, String data, long expire, String source) {
        CacheEntry<String> entry = new CacheEntry<String>(data, expire, source);
        getPrefs(key).edit().putString(key, gson.toJson(entry)).apply();
    }

    private static Gson gson = new GsonBuilder().create();

    private WeatherCache() {
    }

    @SuppressWarnings("unchecked")
    public static class CacheEntry<T> implements Serializable {
        public CacheEntry() {
        }

        public long getExpireTime() {
            return expireTime;
        }

        public T value = null;

        public long expireTime = 0;

        public String source = "";

        public CacheEntry(T value, long expireTime, String source) {
            super();
            this.value = value;
            this.expireTime = expireTime;
            // A null source becomes an empty string, so comparing the source needs no null check.
            this.source = source == null ? "" : source;
        }

        public boolean isExpired() {
            return System.currentTimeMillis() > expireTime;
        }

        /**
         * True when the entry is expired, or when expiry is more than age away. For example, an
         * expireTime one hour ahead with an age of 30 minutes gives true.
         */
        public boolean isStale(long age) {
            long now = System.currentTimeMillis();
            if (now > expireTime) return true; // 已过期；
            return Math.abs(expireTime - System.currentTimeMillis()) > age;
        }

        public boolean isOlderThan(long age) {

            // Uses the absolute gap, so a time in the future also counts as old once it is far
            // enough away.
            return Math.abs(System.currentTimeMillis() - this.expireTime) > age;
        }

        public boolean isEmptyValue() {
            return value == null;
        }

        public boolean isValid() {
            return !(isEmptyValue() || isExpired());
        }
    }
}
