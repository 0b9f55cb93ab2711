/*
 * Sorts WeatherItem lists in place: ascending sortOrder first, then enabled items before disabled
 * ones, then ascending weather.position.
 */
package com.talrolor.weather.calendar.adapter;

import com.talrolor.weather.calendar.day.WeatherItem;

import java.util.Collections;
import java.util.List;

public class CityListSorter {
    public static void sortCities(List<WeatherItem> list) {
        Collections.sort(list, (o1, o2) -> {
            if (o1.sortOrder > o2.sortOrder) {
                return 1;
            } else if (o1.sortOrder < o2.sortOrder) {
                return -1;
            } else {
                // Ties on both sortOrder and enabled fall to position, so positions 4 and 2 put
                // the second item first; weather must be non-null here.
                if (o1.enabled && !o2.enabled)
                    return -1;
                else if (!o1.enabled && o2.enabled)
                    return 1;
                else
                    return o1.weather.position - o2.weather.position;
            }
        });
    }
}
