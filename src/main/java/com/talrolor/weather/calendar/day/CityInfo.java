/*
 * Plain key and value string pair with getters and setters and no further logic.
 */
package com.talrolor.weather.calendar.day;

public class CityInfo {
    private String value;
    public String getValue() {
        return this.value;
    }
    public String getKey() {
        return this.key;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public void setKey(String key) {
        this.key = key;
    }
    private String key;
}
