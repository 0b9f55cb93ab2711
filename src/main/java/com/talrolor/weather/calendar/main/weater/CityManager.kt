/*
 * Loads weather for a city code, answering from a stored entry while it is unexpired and otherwise
 * asking the weather API and writing a successful reply back to storage. loadWeather wraps the
 * resulting WeatherDetail in a CityWeather and hands it to the caller. Before that, it may publish
 * the result through weatherLiveData, but only for detail loads of the stored default city. All
 * callers reach one shared instance, so they share that LiveData. cacheWeather and isOverdue read
 * only the stored default-city entry and never touch the network.
 */
package com.talrolor.weather.calendar.main.weater

import android.content.ContentValues
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.talrolor.weather.calendar.core.App
import com.talrolor.weather.calendar.day.CityWeather
import com.talrolor.weather.calendar.day.WeatherDetail
import com.talrolor.weather.calendar.net.ApiResponse
import com.talrolor.weather.calendar.net.WeatherApi
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit

class CityManager {

    companion object {
        @JvmStatic
        val instance: CityManager
            get() = SingletonHolder.instance

        var lock = Any()
    }

    private object SingletonHolder {
        val instance = CityManager()
    }

    /**
     * Written only by postCachedInfo through postValue, so it can be updated from a network
     * callback thread.
     */
    @JvmField
    var weatherLiveData = MutableLiveData<CityWeather?>()

    val weatherInfo: CityWeather?
        get() = weatherLiveData.value

    val cacheWeather: CityWeather?
        get() {
            val cache = WeatherDao.getInstance(App.getContext())
            val cached = cache?.defaultCityWeather
            return cached?.toWeatherReport(false, true)
        }

    val isOverdue: Boolean
        get() {
            // Counts as overdue when there is no stored entry or it is empty; otherwise the
            // entry's own expiry decides.
            var result = true
            val cache = WeatherDao.getInstance(App.getContext())
            val cached = cache?.defaultCityWeather
            val cacheValue = cached?.getCachedData(false)
            if (cacheValue != null && !cacheValue.isEmptyValue()) {
                result =  cacheValue.isExpired()
            }
            return result
        }

    @JvmOverloads
    fun loadWeather(cityCode : String, fromDetail : Boolean, needSendAction : Boolean = true, onResult :( CityWeather?)-> Unit){
        var cityWeather: CityWeather? = null
        loadWithCache(cityCode, fromDetail) {weatherDetail ->
            weatherDetail?.let {
                cityWeather = CityWeather(cityCode, it).apply { cityName = it.cityCodeShort }
            }

            // A null result is posted too when the code matches, so observers can receive null
            // after a failed load.
            postCachedInfo(cityCode, fromDetail , cityWeather)
            onResult(cityWeather)
        }
    }

    /**
     * only load weather info
     */
    fun queryWeather(code: String, onResult: (CityWeather?) -> Unit){
        // Passing fromDetail as false means this path never updates weatherLiveData.
        loadWeather(code, false, false){onResult(it)}
    }

    private fun fetchNetWeather(cityCode: String, sign: String, fromDetail: Boolean, onResult: (ApiResponse<WeatherDetail>?) -> Unit) {

        if(TextUtils.isEmpty(cityCode)) {
            onResult(null)
            return
        }

        Log.d("WEATHER 网络请求天气", cityCode+fromDetail)
        WeatherApi.getWeatherDetail(cityCode, sign, null, null, fromDetail) {
            // Null and unsuccessful responses both become null, so callers only tell success from
            // nothing.
            if(it != null && it.isSuccess()) {
                onResult(it)
            }else {
                onResult(null)
            }
        }
    }

    private fun postCachedInfo(cityCode: String, fromDetail : Boolean, value: CityWeather?) {
        if(fromDetail) {
            var cache = WeatherDao.getInstance(App.getContext())
            val cached = cache?.defaultCityWeather
            if(cached != null && !TextUtils.isEmpty(cached.cityCode) && cached.cityCode == cityCode) {
                weatherLiveData.postValue(value)
            }
        }
    }

    private fun loadWithCache(cityCode: String, fromDetail: Boolean, onResult: (WeatherDetail?) -> Unit) {
        if(TextUtils.isEmpty(cityCode)) {
            onResult(null)
            return
        }

        // Stays empty unless a stored entry exists; a stored entry's sign is sent with the request
        // even when that entry has expired.
        var sign = ""
        val cache = WeatherDao.getInstance(App.getContext())
        val cached = cache?.queryByCityCode(cityCode)
        if(cached != null) {
            var cacheValue = cached.loadCachedData(fromDetail, true)
            if(cacheValue != null) {
                sign = cacheValue.value!!.sign
                // An unexpired entry answers at once with no request.
                if(!cacheValue.isExpired()) {
                    onResult(cacheValue.value!!.data)
                    return
                }
            }

            fetchNetWeather(cityCode, sign, fromDetail) {
                if(it != null) {
                    // the fresh response stays valid for five minutes
                    cacheValue = WeatherCache.CacheEntry(it, TimeUtils.getMillisFromNow(5, TimeUnit.MINUTES), null)
                    var cv = ContentValues()
                    cv.put("data", GsonBuilder().create().toJson(cacheValue))
                    cv.put("city_name", CityDao.getInstance(App.getContext()).getCityName(cityCode))
                    // For detail loads, the same JSON goes into both the data and data_detail
                    // columns.
                    if(fromDetail) {
                        cv.put("data_detail", GsonBuilder().create().toJson(cacheValue))
                    }
                    WeatherDao.getInstance(App.getContext())?.updateWeather(cityCode, cv)
                    onResult(it.data)
                }else {
                    // If the request fails but an expired entry was found, that stale data is
                    // returned. For example, an entry expired one minute ago plus a failed request
                    // still yields the old data.
                    if(cacheValue?.value != null) {
                        onResult(cacheValue!!.value!!.data)
                    }else {
                        onResult(null)
                    }
                }
            }
        } else {
            // A city with no stored row returns null without any request, so only stored cities
            // are ever fetched.
            onResult(null)
        }
    }
}
