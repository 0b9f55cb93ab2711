package com.talrolor.weather.calendar.utils;

import java.util.List;

public class ListUtils {

    /**
     * Returns the item at index, or null when the list is null or the index is out of range.
     */
    public static <T> T getOrNull(List<T> list, int index) {
        // A null list, a bad index and a stored null item all give null.
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }
}
