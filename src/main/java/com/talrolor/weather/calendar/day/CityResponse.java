/*
 * Holds a city-list reply: an update stamp, a sign and a list of CityItem records. Each record
 * gives a code, names, pinyin forms for city, district and province, a main flag and an English
 * name. CityItem.isValid picks out records that have both a code and a name.
 */
package com.talrolor.weather.calendar.day;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CityResponse implements Serializable {
    @Expose
    @SerializedName("lastUpdate")
    public String lastUpdate;
    @Expose
    @SerializedName("sign")
    public String sign;
    @SerializedName("new_data")
    public boolean newData = true;
    @Expose
    @SerializedName("data")
    public List<CityItem> cities;

    /**
     * A non-static inner class, so each instance is tied to an enclosing CityResponse; both are
     * Serializable.
     */
    public class CityItem implements Serializable {
        @Expose
        @SerializedName("cityCode")
        public String cityCode;
        @Expose
        @SerializedName("district")
        public String district;
        @Expose
        @SerializedName("cityName")
        public String cityName;
        @Expose
        @SerializedName("prov")
        public String province;

        /**
         * cityName对应的拼音
         */
        @Expose
        @SerializedName("pinyin")
        public String pinyin;
        /**
         * cityName的首字符对应的拼音
         */
        @Expose
        @SerializedName("firstPinyin")
        public String firstPinyin;

        /**
         * district对应的拼音
         */
        @Expose
        @SerializedName("disPinyin")
        public String disPinyin;

        /**
         * district的第一个字符的拼音
         */
        @Expose
        @SerializedName("firstDisPinyin")
        public String firstDisPinyin;

        /**
         * province对应的拼音
         */
        @Expose
        @SerializedName("provPinyin")
        public String provPinyin;

        /**
         * province第一个字符的拼音
         */
        @Expose
        @SerializedName("firstProvPinyin")
        public String firstProvPinyin;
        @Expose
        @SerializedName("isMain")
        public int isMain;
        @Expose
        @SerializedName("eName")
        public String englishName;

        /**
         * Only code and name are checked; district and province may be empty in a valid record.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(cityName);
        }
    }
}
