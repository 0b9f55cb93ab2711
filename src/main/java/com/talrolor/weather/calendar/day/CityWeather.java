/*
 * Holds one city's weather report and derives display values from it: temperature text, forecast
 * lookup by day offset, the city's local clock, sunrise and sunset, day or night, and icon or
 * description lookups. Sunrise and sunset are parsed lazily from the report and cached in two
 * arrays. isNight combines them with getLocalTime, which builds a calendar from the report's
 * whole-hour time zone offset. Most icon and text methods delegate to the WeatherResources
 * singleton, while the icon id and resource name methods map type codes to drawables through fixed
 * switch tables. Callers set the public fields directly; report may be null, and report-based
 * methods then fall back to defaults.
 */
package com.talrolor.weather.calendar.day;

import android.content.res.Resources;
import android.text.TextUtils;

import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.main.weater.WeatherResources;
import com.solnevik.core.calendar.DateUtils2;
import com.solnevik.core.time.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CityWeather {

    final static private String TAG = "WeatherInfo";
    public String cityName;
    public WeatherDetail report;
    public Date updateTime;
    public String cityCode;
    public boolean enabled = true;
    // sunrise & sunset array  =  { hour , minute }
    private int[]   sunrise;
    private int[]   sunset;

    public CityWeather(){

    }

    /**
     * Overwrites arr only when time parses as HH:mm, e.g. "05:42" gives {5, 42}; empty or
     * unparseable text leaves the caller's defaults in place.
     */
    private void parseTime(String time,int[] arr){
        if(TextUtils.isEmpty(time)){
            return;
        }
        Calendar cal = DateUtils2.parseDate(time,"HH:mm");
        if(cal == null){
            return;
        }
        arr[0] = cal.get(Calendar.HOUR_OF_DAY);
        arr[1] = cal.get(Calendar.MINUTE);
    }

    public static String formatTempRange(WeatherDetail.DailyForecast forecast){

        // A null forecast yields the "-/-" placeholder; otherwise the low comes first, e.g.
        // tempLow -3 and tempHigh 5 give "-3/5º".
        if(forecast == null){
            return "-/-";
        }
        return String.format("%d/%dº", forecast.tempLow, forecast.tempHigh);
    }

    public static boolean hasRainfall(WeatherDetail.DailyForecast forecast) {
        boolean hasRainfall = false;

        if (forecast != null && forecast.aqi != null) {
            WeatherDetail.AqiBean aqi = forecast.aqi;
            // An empty index counts as 0, and a decimal index is truncated toward zero, so "2.7"
            // becomes 2; a non-numeric index makes Double.parseDouble throw NumberFormatException.
            int gridRain = TextUtils.isEmpty(aqi.index) ? 0 : (int) Double.parseDouble(aqi.index);
            // True whenever grade is non-empty and the truncated index is not negative; a null
            // forecast or null aqi gives false.
            if (!TextUtils.isEmpty(aqi.grade) && gridRain >= 0) {
                hasRainfall = true;
            }
        }

        return hasRainfall;
    }

    /**
     * 获取当前天气图标,如果数据不完整则返回默认图标
     */
    public int getIconResId(Resources resources, boolean isDayAndNight){
        if(report != null && report.current != null){
            // The flag goes on to getIconName, where true forces the night icon regardless of the
            // city's clock.
            return getIconResource(resources , report.current.weatherType,isDayAndNight);
        }
        return R.drawable.nn99;
    }

    public WeatherDetail.DailyForecast getDayForecast(int offset){
        if(report == null || report.forecastDays == null){
            return null;
        }
        // The offset counts from the report's own current date when there is one, not from the
        // device clock, so offset 0 is the report's day and offset 1 the day after it.
        String date = report.current != null?report.current.date : "";
        DateTime time;
        if(!TextUtils.isEmpty(date)){
            time = new DateTime(DateUtils2.parseDate(date,"yyyy-MM-dd").getTimeInMillis());
        }else{
            time = DateTime.now();
        }
        time.addDays(offset);
        // Each forecast's date is compared against this yyyy-MM-dd key, ignoring case; null
        // entries are skipped, the first match wins, and no match returns null.
        String key = time.format("yyyy-MM-dd");
        for(int i = 0 ; i < report.forecastDays.size();i++){
            WeatherDetail.DailyForecast f = report.forecastDays.get(i);
            if(f != null && key.equalsIgnoreCase(f.date)){
                return f;
            }
        }
        return null;
    }

    public Calendar getLocalTime(){
        Calendar calendar ;
        if(report == null){
            calendar = Calendar.getInstance();
        }else{
            // Builds a fixed-offset zone from the integer hour offset, e.g. timeZone 8 gives
            // "GMT+08:00" and -5 gives "GMT-05:00"; without a report the device's default zone is
            // used.
            calendar = Calendar.getInstance(TimeZone.getTimeZone(String.format("GMT%s%02d:00",report.timeZone < 0 ? "-" : "+", Math.abs(report.timeZone))),Locale.US);
        }
        return calendar;
    }


    public int[] getSunrise() {
        // The array is built once and cached, so later changes to report or sunBean are not seen
        // by this method or by isNight.
        if(sunrise != null){// if has data
            return sunrise;
        }
        sunrise = new int[2];
        sunrise[0] = 6; // default 6:00 AM
        sunrise[1] = 0;
        // parseTime only overwrites the 6:00 default when the text is non-empty and parses as
        // HH:mm.
        if(report != null && report.sunBean != null){
            final WeatherDetail.SunBean sb = report.sunBean;
            if(!TextUtils.isEmpty(sb.sunrise)){
                parseTime(report.sunBean.sunrise,sunrise);
            }
        }
        return sunrise;
    }

    /**
     * 获取日没时间 { 时 , 分 }，无数据时默认 18:00
     */
    public int[] getSunset() {
        if(sunset != null){ // if has data
            return sunset;
        }
        // Cached the same way as getSunrise; parseTime keeps the 18:00 default when the sunset
        // text does not parse.
        sunset = new int[2];
        sunset[0] = 18; // default 6:00 PM
        sunset[1] = 0;
        if(report != null && report.sunBean != null){
            final WeatherDetail.SunBean sb = report.sunBean;
            if(!TextUtils.isEmpty(sb.sunset)){
                parseTime(report.sunBean.sunset,sunset);
            }
        }
        return sunset;
    }

    public int getTextColor(int weatherType) {
        return WeatherResources.getInstance().getTextColor(weatherType);
    }

    public int getBgColor(int weatherType) {
        return WeatherResources.getInstance().getBgColor(weatherType);
    }

    public int getIconResource(Resources resources, int weatherType,boolean isDayAndNight) {
        final String weatherIcon = getIconName(weatherType,isDayAndNight);
        return WeatherResources.getInstance().getDrawableId(resources, weatherIcon);
    }

    public String getIconName(int weatherType,boolean isForceNight){
        // The day variant is requested only when the flag is false and isNight() reports day for
        // the city's local time; a true flag always yields the night name.
        return WeatherResources.getInstance().getResourceName(weatherType, !(isForceNight || isNight()));
    }
    public String getIconNameForDay(int weatherType,boolean isDay){
        // Unlike getIconName, this ignores the city's clock and uses the caller's flag directly.
        return WeatherResources.getInstance().getResourceName(weatherType, isDay);
    }
    /**
     * 获取天气类型
     */
    public String getWeatherText(int weatherType) {

        return WeatherResources.getInstance().getWeatherDescription(weatherType);
    }
    /**
     * 获取天气类型
     */
    public String getDayWeatherText(WeatherDetail.DailyForecast forecast) {
        if (forecast == null) return "未知";
        return WeatherResources.getInstance().getWeatherDescription(forecast.weatherType);
    }

    /**
     * 获取目前的图标
     */
    public String getDayResourceName(Resources res, int icon) {
        int resId;
        // Codes 7, 8 and 10 share the rain icon, and any unlisted code such as 3 falls back to the
        // sun icon; the method returns the full resource name in package:type/entry form, not the
        // id.
        switch (icon) {
            case 0:  //晴
                resId = R.drawable.tqtab_sun_icon;
                break;
            case 1: //阴
                resId = R.drawable.tqtab_gloomy_icon;
                break;
            case 2://多云
                resId = R.drawable.tqtab_cloudysky_icon;
                break;
            case 4://雷阵雨
                resId = R.drawable.tqtab_thunderrain_icon;
                break;
            case 5://雷阵雨伴有冰雹
                resId = R.drawable.tqtab_thunderhail_icon;
                break;
            case 7://雨
            case 8:
            case 10:
                resId = R.drawable.tqtab_rain_icon;
                break;
            case 14://雪
                resId = R.drawable.tqtab_snow_icon;
                break;
            case 20://浮尘
                resId = R.drawable.tqtab_sand_icon;
                break;
            case 18://雾
                resId = R.drawable.tqtab_fog_icon;
                break;
            case 29://飓风
                resId = R.drawable.tqtab_hurricane_icon;
                break;
            case 30://雾霾
                resId = R.drawable.tqtab_haze_icon;
                break;
            case 19: // 冻雨
                resId = R.drawable.tqtab_freezingrain_icon;
                break;
            default:
                resId = R.drawable.tqtab_sun_icon;
        }
        return res.getResourceName(resId);
    }

    /**
     * 晚上的图标
     */
    public String getNightResourceName(Resources res, int icon) {
        int resId;
        // Differs from the day table only for codes 0 and 1 and the fallback, which use moon
        // icons; every other code shares the day drawables.
        switch (icon) {
            case 0:  //晴
                resId = R.drawable.tqtab_moon_icon;
                break;
            case 1: //阴
                resId = R.drawable.tqtab_gloomy_moon_icon;
                break;
            case 2://多云
                resId = R.drawable.tqtab_cloudysky_icon;
                break;
            case 4://雷阵雨
                resId = R.drawable.tqtab_thunderrain_icon;
                break;
            case 5://雷阵雨伴有冰雹
                resId = R.drawable.tqtab_thunderhail_icon;
                break;
            case 7://雨
            case 8:
            case 10:
                resId = R.drawable.tqtab_rain_icon;
                break;
            case 14://雪
                resId = R.drawable.tqtab_snow_icon;
                break;
            case 20://浮尘
                resId = R.drawable.tqtab_sand_icon;
                break;
            case 18://雾
                resId = R.drawable.tqtab_fog_icon;
                break;
            case 29://飓风
                resId = R.drawable.tqtab_hurricane_icon;
                break;
            case 30://雾霾
                resId = R.drawable.tqtab_haze_icon;
                break;
            case 19:
                resId = R.drawable.tqtab_freezingrain_icon;
                break;
            default:
                resId = R.drawable.tqtab_moon_icon;
        }
        return res.getResourceName(resId);

    }




    /**
     * 是否有降雨概率
     *
     * @return
     */
    public boolean hasTodayRainfall() {
        if(report != null && report.current != null){
            // Passes the current conditions to hasRainfall, which reads only their aqi fields; a
            // missing report or missing current conditions gives false.
            return hasRainfall(report.current);
        }
        return false;
    }
    public boolean isForeign() {
        // Requires a non-null cityCode; codes that begin with an uppercase "A" count as foreign.
        return cityCode.startsWith("A");
    }
    public boolean isNight() {
        int[] sunrise = getSunrise();
        int[] sunset = getSunset();
        //用城市所在时区计算
        Calendar calendar = getLocalTime();
        // Only whole hours are compared; the minutes in sunrise and sunset are ignored. Night runs
        // from the sunset hour until before the sunrise hour.
        return calendar.get(Calendar.HOUR_OF_DAY) >= sunset[0] || calendar.get(Calendar.HOUR_OF_DAY) < sunrise[0];
    }
    public boolean isNightHour(int hour) {
        int[] sunrise = getSunrise();
        int[] sunset = getSunset();
        // Applies the same rule as isNight to an hour the caller supplies; with the default 6:00
        // and 18:00, hours 5 and 18 are night, and hours 6 and 17 are day.
        return hour >= sunset[0] || hour < sunrise[0];
    }
    public boolean hasReport() {
        return report != null;
    }

    /**
     * cityName stays null.
     */
    public CityWeather(String cityCode,WeatherDetail report){
        // enabled stays true, and sunrise and sunset are derived lazily from this report on first
        // use.
        this.cityCode = cityCode;
        this.report = report;
    }

    /**
     * 获取图标
     */
    public int getDayIconId(int type) {
        int resId;
        // default sits before case 0, so unlisted codes fall through to the sun icon; unlike
        // getDayResourceName, this returns the drawable id itself.
        switch (type) {
            default:
            case 0:  //晴
                resId = R.drawable.tqtab_sun_icon;
                break;
            case 1: //阴
                resId = R.drawable.tqtab_gloomy_icon;
                break;
            case 2://多云
                resId = R.drawable.tqtab_cloudysky_icon;
                break;
            case 4://雷阵雨
                resId = R.drawable.tqtab_thunderrain_icon;
                break;
            case 5://雷阵雨伴有冰雹
                resId = R.drawable.tqtab_thunderhail_icon;
                break;
            case 7://雨
            case 10:
            case 8:
                resId = R.drawable.tqtab_rain_icon;
                break;
            case 14://雪
                resId = R.drawable.tqtab_snow_icon;
                break;
            case 20://浮尘
                resId = R.drawable.tqtab_sand_icon;
                break;
            case 18://雾
                resId = R.drawable.tqtab_fog_icon;
                break;
            case 29://飓风
                resId = R.drawable.tqtab_hurricane_icon;
                break;
            case 30://雾霾
                resId = R.drawable.tqtab_haze_icon;
                break;
            case 19:// 冻雨
                resId = R.drawable.tqtab_freezingrain_icon;
            break;
        }
        return resId;
    }


    /**
     * 晚上的图标
     */
    public  int getNightIconId(int icon) {
        int resId;
        // Unlisted codes fall through default into case 0 and get the moon icon; codes 7, 8 and 10
        // all reach the rain icon.
        switch (icon) {
            default:
            case 0:  //晴
                resId = R.drawable.tqtab_moon_icon;
                break;
            case 1: //阴
                resId = R.drawable.tqtab_gloomy_moon_icon;
                break;
            case 2://多云
                resId = R.drawable.tqtab_cloudysky_icon;
                break;
            case 4://雷阵雨
                resId = R.drawable.tqtab_thunderrain_icon;
                break;
            case 5://雷阵雨伴有冰雹
                resId = R.drawable.tqtab_thunderhail_icon;
                break;
            case 7://雨
            case 8:

            case 10:
                resId = R.drawable.tqtab_rain_icon;
                break;
            case 14://雪
                resId = R.drawable.tqtab_snow_icon;
                break;
            case 20://浮尘
                resId = R.drawable.tqtab_sand_icon;
                break;
            case 18://雾
                resId = R.drawable.tqtab_fog_icon;
                break;
            case 29://飓风
                resId = R.drawable.tqtab_hurricane_icon;
                break;
            case 30://雾霾
                resId = R.drawable.tqtab_haze_icon;
                break;
            case 19: // 冻雨
                resId = R.drawable.tqtab_freezingrain_icon;
                break;
        }
        return resId;
    }
}
