package com.talrolor.weather.calendar.net

import com.alibaba.fastjson.JSONObject
import com.talrolor.weather.calendar.day.MenuItem
import com.talrolor.weather.calendar.day.WeatherDetail
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The weather API. Methods other than the suspend one run synchronously (ResultCallAdapterFactory):
 * they return the body or throw NetworkException.
 */
interface WeatherService {

    /**
     * This call runs synchronously, so call it off the main thread.
     */
    @GET("calendar/menu")
    fun fetchLifeIndexMenu(): ApiResponse<List<MenuItem>>

    /**
     * "localtion" is sent exactly as written; only the Kotlin parameter is named location.
     * Retrofit omits a query parameter whose value is null.
     */
    @GET("weather/detail")
    fun getWeatherDetail(
        @Query("app") app: String,
        @Query("cityCode") cityCode: String,
        @Query("sign") sign: String?,
        @Query("lng") lng: String?,
        @Query("lat") lat: String?,
        @Query("localtion") location: Int
    ): ApiResponse<WeatherDetail>?

    @GET("weather/detail")
    suspend fun getWeatherDetailSuspend(
        @Query("app") app: String,
        @Query("cityCode") cityCode: String,
        @Query("sign") sign: String?,
        @Query("lng") lng: String?,
        @Query("lat") lat: String?,
        @Query("localtion") location: Int
    ): ApiResponse<WeatherDetail>?

    /** The city code of the caller's address. */
    @GET("location/ip")
    fun queryCityCodeByIp(): ApiResult<String>

    /** The city code nearest to the coordinates. */
    @GET("location/coordinates")
    fun queryCoordinates(@Query("lng") lng: String, @Query("lat") lat: String): ApiResponse<String>

    /**
     * The raw JSON is returned, and callers read its fields by name.
     */
    @GET("app/upgrade")
    fun checkUpgrade(): JSONObject

    /**
     * All three values are required, non-null strings.
     */
    @GET("config/online")
    fun requestOnlineConfig(
        @Query("product") product: String,
        @Query("version") version: String,
        @Query("lastUpdate") lastUpdate: String
    ): JSONObject
}
