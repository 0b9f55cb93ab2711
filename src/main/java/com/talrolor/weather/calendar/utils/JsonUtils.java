package com.talrolor.weather.calendar.utils;

import com.google.gson.Gson;

public class JsonUtils {

    private static final Gson GSON = new Gson();

    /**
     * Parses json into the given type; null when the text is not valid for it.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Malformed or mismatched JSON throws JsonSyntaxException, a RuntimeException, which
            // becomes null here.
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
