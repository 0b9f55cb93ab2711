package com.talrolor.weather.calendar.base;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Envelope of a server answer whose payload is T.
 */
public class BaseResponse<T> implements Serializable {
    /**
     * Gson fills this from the "data" key; it stays null when the key is absent.
     */
    @SerializedName("data")
    public T data;
}
