/*
 * Each Store call looks up its SharedPreferences file by name through App's context, so that
 * context must be set before first use. Writes use apply: the value is readable at once and
 * reaches disk in the background. The only store is "settings", and its constructor is
 * package-private.
 */
package com.talrolor.weather.calendar.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings store: one key-value file, read as {@code Settings.preferences} from Java and
 * {@code Settings.getPreferences()} from Kotlin.
 */
public final class Settings {
    public static final Store preferences = new Store("settings");

    private Settings() {
    }

    public static Store getPreferences() {
        return preferences;
    }

    public static final class Store {
        private final String name;

        Store(String name) {
            this.name = name;
        }

        /**
         * The file is looked up on every call rather than held. Android keeps one
         * SharedPreferences instance per name.
         */
        private SharedPreferences prefs() {
            return App.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return prefs().getBoolean(key, defValue);
        }

        public void putBoolean(String key, boolean value) {
            prefs().edit().putBoolean(key, value).apply();
        }

        public int getInt(String key, int defValue) {
            return prefs().getInt(key, defValue);
        }

        public void putInt(String key, int value) {
            prefs().edit().putInt(key, value).apply();
        }
    }
}
