/*
 * Holds one city's row of the weather table: its code, name, list position, auto-location flag and
 * weather payloads kept as JSON text. toContentValues and fromCursor map the object to and from
 * the columns named in Columns. loadCachedData parses a payload into a CacheEntry of
 * ApiResponse<WeatherDetail>, dropping expired entries unless the caller asks for cached data.
 * toWeatherReport wraps the parsed data in a CityWeather.
 */
package com.talrolor.weather.calendar.main.weater;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.talrolor.weather.calendar.net.ApiResponse;
import com.talrolor.weather.calendar.core.App;
import com.talrolor.weather.calendar.day.CityWeather;
import com.talrolor.weather.calendar.day.WeatherDetail;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

public class WeatherTable implements Serializable {

    /**
     * 详细的天气信息
     */
    public String dataDetail;

    /**
     * 简版的天气信息
     */
    public String data;

    /**
     * 存储了生活指数等
     */
    public String dataIndex;

    /**
     * 存储了城市代码
     */
    public String cityCode;

    /**
     * 存储了城市名称
     */
    public String cityName;

    /**
     * 数据记录的顺序，0 是默认的城市
     */
    public int position;
    /**
     * 表示城市的数据，是否是自动定位获取的
     */
    public boolean autoLocation;

    /**
     * 序列 id
     */
    public int rowId;


    public WeatherTable(String cityCode, String data, String dataIndex, String cityName) {

        this.cityCode = cityCode;
        this.data = data;
        this.dataIndex = dataIndex;
        this.setCityName(cityName);
    }

    public WeatherTable() {
    }

    //获取表对应的cv
    public ContentValues toContentValues() {
        // rowId is not written, so the _ID column is left to the database.
        ContentValues cv = new ContentValues();
        cv.put(Columns.CITY_CODE, cityCode);
        cv.put(Columns.DATA, data);
        cv.put(Columns.CITY_NAME, cityName);
        cv.put(Columns.DATA_INDEX, dataIndex);
        cv.put(Columns.POSITION, position);
        cv.put(Columns.AUTO_LOCATION, autoLocation ? 1 : 0);
        cv.put(Columns.DATA_DETAIL, dataDetail);
        return cv;
    }

    //从 Cursor 读取数据
    public WeatherTable fromCursor(Cursor cursor) {
        // The cursor must contain _ID and every column that toContentValues writes, because each
        // value is looked up by column name.
        this.cityCode = cursor.getString(cursor.getColumnIndex(Columns.CITY_CODE));
        this.setCityName(cursor.getString(cursor.getColumnIndex(Columns.CITY_NAME)));
        this.data = cursor.getString(cursor.getColumnIndex(Columns.DATA));
        this.dataDetail = cursor.getString(cursor.getColumnIndex(Columns.DATA_DETAIL));
        this.dataIndex = cursor.getString(cursor.getColumnIndex(Columns.DATA_INDEX));
        this.position = cursor.getInt(cursor.getColumnIndex(Columns.POSITION));
        // Any non-zero stored value reads as true, which matches the 1 or 0 written by
        // toContentValues.
        this.autoLocation = cursor.getInt(cursor.getColumnIndex(Columns.AUTO_LOCATION)) != 0;
        this.rowId = cursor.getInt(cursor.getColumnIndex(Columns._ID));
        return this;
    }

    //获取城市的名称
    public String getCityName() {
        if (!TextUtils.isEmpty(cityName))
            return cityName;
        // Fills cityName lazily from CityDao. When the lookup is empty, "未知" is returned but not
        // stored, so the lookup runs again on the next call.
        cityName = CityDao.getInstance(App.getInstance()).getCityName(cityCode);
        if (TextUtils.isEmpty(cityName)) {
            return "未知";
        }
        return cityName;
    }

    //获取缓存的城市信息
    public WeatherCache.CacheEntry<ApiResponse<WeatherDetail>> getCachedData(final boolean dataDetail) {
        // Passes useCache as false, so an expired entry gives null.
        return loadCachedData(dataDetail, false);
    }

    //加载本地缓存
    public WeatherCache.CacheEntry<ApiResponse<WeatherDetail>> loadCachedData(final boolean dataDetail, boolean useCache) {
        // dataDetail chooses between the detailed and the short JSON field. The TypeToken keeps
        // the nested generic type that Gson needs to build WeatherDetail.
        WeatherCache.CacheEntry<ApiResponse<WeatherDetail>> cache = WeatherCache.parseEntry(dataDetail ? this.dataDetail : this.data,
                new TypeToken<WeatherCache.CacheEntry<ApiResponse<WeatherDetail>>>() {
                }.getType());
        // Empty JSON gives an entry with a null value and therefore null here. An entry without a
        // value is rejected even when useCache is true.
        if (cache != null && cache.value != null && (useCache || !cache.isExpired())) {
            return cache;
        }
        return null;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WeatherTable that = (WeatherTable) o;
        // Equality and hashCode use only cityCode and autoLocation, so an auto-located row and a
        // manually added row for the same city are different. cityCode must be non-null.
        if (this.autoLocation != that.autoLocation) {
            return false;
        } else {
            return this.cityCode.equals(that.cityCode);
        }
    }

    @Override
    public int hashCode() {
        int result = this.cityCode.hashCode();
        result = 31 * result + (autoLocation ? 1 : 0);
        return result;
    }

    public CityWeather toWeatherReport(boolean dataDetail, boolean useCache) {
        WeatherCache.CacheEntry<ApiResponse<WeatherDetail>> cacheEntry = loadCachedData(dataDetail, useCache);
        if (cacheEntry != null && cacheEntry.value != null) {
            // Takes the data field of the parsed response; the result is null when no usable
            // cached entry exists.
            return new CityWeather(cityCode, cacheEntry.value.data);
        }
        return null;
    }

    public boolean isDefaultPosition() {
        return position == 0;
    }

    public boolean isAutoLocation() {
        return autoLocation;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    //列名
    public interface Columns extends BaseColumns {
        String CITY_CODE = "city_code";

        String CITY_NAME = "city_name";
        String DATA = "data";
        String DATA_DETAIL = "data_detail";

        String DATA_INDEX = "data_index";
        /**
         * 表示一个城市的数据在城市列表中的位置，默认城市的 position 为 0
         */
        String POSITION = "position";
        String DEFAULT_CITY = "default_city";
        String AUTO_LOCATION = "auto_location";
    }

}
