/*
 * Models one city's weather reply as parsed by Gson from short keys. It covers sun times, air
 * quality, daily and hourly forecasts, the current conditions, alerts, a monthly description,
 * limit info and pop-up entries. The current conditions reuse the DailyForecast type. AlertItem
 * works out its level and type name lazily from its code on the first call to getLevel or
 * getLevelName, caching both in the item. The other nested types are plain field holders, several
 * with toString methods.
 */
package com.talrolor.weather.calendar.day;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import core.model.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

public class WeatherDetail implements Serializable {

    @SerializedName("bt")
    public String briefTitle;
    @SerializedName("c")
    public String cityCodeShort;
    @SerializedName("tz")
    public int timeZone;
    @SerializedName("weatherSourceDes")
    public String weatherSourceDes;
    @SerializedName("chWeatherSourceDes")
    public String chWeatherSourceDes;
    @SerializedName("cityCode")
    public String cityCode;
    @SerializedName("serverTime")
    public long serverTime;
    @SerializedName("sun")
    public SunBean sunBean;
    @SerializedName("aqi")
    public AqiBean aqiBean;
    /**
     * fcd and fch hold the daily and hourly lists; either is null when its key is missing, and
     * toString requires both.
     */
    @SerializedName("fcd")
    public List<DailyForecast> forecastDays;
    @SerializedName("fch")
    public List<HourlyForecast> forecastHours;

    @SerializedName("limit")
    public LimitBean limit;
    /**
     * Current conditions share the DailyForecast type, so the same fields, such as currentTemp,
     * are available here.
     */
    @SerializedName("curr")
    public DailyForecast current;
    @SerializedName("alert")
    public AlertResponse alert;
    @SerializedName("fcm")
    public DescriptionBean forecastMonth;
    @SerializedName("popList")
    public List<PopBean> popList;
    @SerializedName("chCityId")
    public int chCityId;

    @SerializedName("more15")
    public String more15;

    @SerializedName("more40")
    public String more40;

    /**
     * Precondition: sunBean, aqiBean, forecastDays and forecastHours must all be non-null, because
     * toString is called on each; the other fields are left out.
     */
    @Override
    public String toString() {
        return "WeatherDetail{" +
                "sun=" + sunBean.toString() +
                ", aqi=" + aqiBean.toString() +
                ", fcd=" + forecastDays.toString() +
                ", fch=" + forecastHours.toString() +
                '}';
    }

    /**
     * Holds an alert status string and the alert list. getStatus returns the list and
     * getStatusText the string, with setContent and setStatusText as their setters.
     */
    public static class AlertResponse implements Serializable {
        @SerializedName("status")
        String status;

        @SerializedName("content")
        List<AlertItem> content;

        public List<AlertItem> getStatus() {
            return content;
        }

        public String getStatusText() {
            return status;
        }

        public void setContent(List<AlertItem> content) {
            this.content = content;
        }

        public void setStatusText(String status) {
            this.status = status;
        }
    }

    /**
     * One alert record. Besides its parsed fields, it keeps a level and type name worked out from
     * code.
     */
    public static class AlertItem implements BaseBean {
        @SerializedName("alertId")
        String alertId;

        @SerializedName("city")
        String city;

        @SerializedName("code")
        String code;
        @SerializedName("county")
        String county;

        @SerializedName("description")
        String description;

        @SerializedName("location")
        String location;

        @SerializedName("province")
        String province;

        @SerializedName("pubTime")
        String pubTime;
        @SerializedName("regionId")
        String regionId;

        @SerializedName("status")
        String status;

        @SerializedName("title")
        String title;


        /**
         * Stays null until parsed, and also when code is too short or not numeric; getLevelName
         * turns null into an empty string.
         */
        String levelName;

        /**
         * -1 marks the level as not yet parsed, and parseLevel replaces it so later calls reuse
         * the cached values. setCode does not reset it, so a code changed after the first read
         * keeps the old level and name.
         */
        int level = -1;

        public String getAlertId() {
            return this.alertId;
        }

        public String getLevelName() {
            if (this.level == -1) {
                parseLevel();
            }
            return levelName == null ? "" : levelName;
        }

        /**
         * 根据code解析等级和预警类型名称
         */
        private void parseLevel() {
            // Level 1 is the fallback when code is empty or shorter than four characters; code 07,
            // for example, leaves level 1 and no name.
            level = 1;
            if (TextUtils.isEmpty(code) || code.length() < 4) {
                return;
            }
            // Any parse failure is swallowed, leaving whatever level was already set and a null
            // name.
            try {
                // The third and fourth characters give the level and the first two the type, so
                // code 0203 gives level 3 and type 2. Characters past the fourth are ignored.
                // Level is parsed first, so code ab03 keeps level 3 while the type parse fails.
                level = Integer.parseInt(code.substring(2, 4));
                int type = Integer.parseInt(code.substring(0, 2));
                // Types 1 to 16 each map to a fixed Chinese alert name; any other number gives an
                // empty name.
                switch (type) {
                    case 1:
                        levelName = "台风";
                        break;
                    case 2:
                        levelName = "暴雨";
                        break;
                    case 3:
                        levelName = "暴雪";
                        break;
                    case 4:
                        levelName = "寒潮";
                        break;
                    case 5:
                        levelName = "大风";
                        break;
                    case 6:
                        levelName = "沙尘暴";
                        break;
                    case 7:
                        levelName = "高温";
                        break;
                    case 8:
                        levelName = "干旱";
                        break;
                    case 9:
                        levelName = "雷电";
                        break;
                    case 10:
                        levelName = "冰雹";
                        break;
                    case 11:
                        levelName = "霜冻";
                        break;
                    case 12:
                        levelName = "大雾";
                        break;
                    case 13:
                        levelName = "霾";
                        break;
                    case 14:
                        levelName = "道路结冰";
                        break;
                    case 15:
                        levelName = "森林火灾";
                        break;
                    case 16:
                        levelName = "雷雨大风";
                        break;
                    default:
                        levelName = "";
                        break;
                }
            } catch (Exception e) {
            }
        }

        public String getCity() {
            return this.city;
        }

        public String getCode() {
            return this.code;
        }

        public String getCounty() {
            return this.county;
        }

        public String getDescription() {
            return this.description;
        }

        /**
         * Runs the same lazy parse as getLevelName, so either getter can be called first.
         */
        public int getLevel() {
            if (this.level == -1) {
                parseLevel();
            }
            return this.level;
        }

        public String getLocation() {
            return this.location;
        }

        public String getProvince() {
            return this.province;
        }

        public String getPubTime() {
            return this.pubTime;
        }

        public String getRegionId() {
            return this.regionId;
        }

        public String getStatus() {
            return this.status;
        }

        public String getTitle() {
            return this.title;
        }

        public void setAlertId(String alertId) {
            this.alertId = alertId;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setCounty(String county) {
            this.county = county;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        public void setPubTime(String pubTime) {
            this.pubTime = pubTime;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * One pop-up entry with an index, a type number, text content and a url.
     */
    public static class PopBean implements BaseBean {
        @SerializedName("index")
        public int index;
        @SerializedName("popType")
        public int popType;

        @SerializedName("content")
        public String content;

        @SerializedName("url")
        public String url;
    }

    public static class DescriptionBean implements BaseBean {
        @SerializedName("description")
        public String description;
    }

    /**
     * A landing URL, country code and name, a language array and a flag for whether a result
     * exists.
     */
    public static class LimitBean implements BaseBean {
        @SerializedName("landUrl")
        public String landUrl;
        @SerializedName("Cc")
        public String countryCode;
        @SerializedName("Cn")
        public String countryName;
        @SerializedName("ln")
        public String[] languages;

        @SerializedName("hasResult")
        public boolean hasResult;
    }

    /**
     * Shared by the daily list and the current conditions. Values come from short keys such as tl,
     * th and wt, and sunrise and sunset are kept as strings.
     */
    public static class DailyForecast implements BaseBean {
        @SerializedName("d")
        public String date;
        @SerializedName("tl")
        public int tempLow;
        @SerializedName("th")
        public int tempHigh;
        @SerializedName("rh")
        public String humidity;
        @SerializedName("wd")
        public String windDirection;
        @SerializedName("ws")
        public int windSpeed;
        @SerializedName("wl")
        public int windLevel;
        @SerializedName("st")
        public int sunTime;
        /**
         * 日出
         */
        @SerializedName("sr")
        public String sunrise;
        /**
         * 日落
         */
        @SerializedName("ss")
        public String sunset;
        @SerializedName("wt")
        public int weatherType;
        @SerializedName("ct")
        public int currentTemp;
        @SerializedName("dayConditioncode")
        public int dayConditionCode;
        @SerializedName("nightConditioncode")
        public int nightConditionCode;

        @SerializedName("dayConditiontext")
        public String dayConditionText;
        @SerializedName("nightConditiontext")
        public String nightConditionText;

        @SerializedName("coldRisk")
        public IndexBean coldRisk;
        @SerializedName("sport")
        public IndexBean sport;

        @SerializedName("aqi")
        public AqiBean aqi;

        @SerializedName("carWashing")
        public IndexBean carWashing;
        @SerializedName("dressing")
        public IndexBean dressing;

        @SerializedName("ultraviolet")
        public IndexBean ultraviolet;

        /**
         * Prints only the basic fields; condition codes and texts, aqi and the index objects are
         * left out.
         */
        @Override
        public String toString() {
            return "FcdBean{" +
                    "d='" + date + '\'' +
                    ", tl=" + tempLow +
                    ", th=" + tempHigh +
                    ", rh='" + humidity + '\'' +
                    ", wd=" + windDirection +
                    ", ws=" + windSpeed +
                    ", wl=" + windLevel +
                    ", st=" + sunTime +
                    ", wt=" + weatherType +
                    '}';
        }
    }

    /**
     * One index entry: a number with a short description and detail text.
     */
    public static class IndexBean implements BaseBean {
        @SerializedName("index")
        public int index;
        @SerializedName("desc")
        public String description;
        @SerializedName("detail")
        public String detail;

        @Override
        public String toString() {
            return "IndexBean{" +
                    "index=" + index +
                    ", desc='" + description + '\'' +
                    ", detail='" + detail + '\'' +
                    '}';
        }
    }

    /**
     * One hourly slot: the hour label, a numeric time and a weather code.
     */
    public static class HourlyForecast implements BaseBean {
        @SerializedName("h")
        public String hourText;
        @SerializedName("tm")
        public int time;
        @SerializedName("wt")
        public int weatherCode;

        @Override
        public String toString() {
            return "FchBean{" +
                    "h='" + hourText + '\'' +
                    ", tm=" + time +
                    ", wt=" + weatherCode +
                    '}';
        }
    }

    /**
     * Air quality values, all kept as strings as received.
     */
    public static class AqiBean implements Serializable {
        @SerializedName("pm25")
        public String pm25;
        @SerializedName("grade")
        public String grade;
        @SerializedName("index")
        public String index;

        @Override
        public String toString() {
            return "AqiBean{" +
                    "pm25='" + pm25 + '\'' +
                    ", grade='" + grade + '\'' +
                    ", index='" + index + '\'' +
                    '}';
        }
    }

    /**
     * Sunrise and sunset as strings, read from the same sr and ss keys that DailyForecast uses.
     */
    public static class SunBean implements Serializable {
        @SerializedName("sr")
        public String sunrise;
        @SerializedName("ss")
        public String sunset;

        @Override
        public String toString() {
            return "SunBean{" +
                    "sr='" + sunrise + '\'' +
                    ", ss='" + sunset + '\'' +
                    '}';
        }
    }

}
