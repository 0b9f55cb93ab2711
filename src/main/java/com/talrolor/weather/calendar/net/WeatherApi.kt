/*
 * Provides one shared client for the weather service, built lazily from a system property URL with
 * a fallback, and adds a request-signing interceptor to its HTTP client. getWeatherDetail
 * normalizes the city code, runs the request in a coroutine on GlobalScope and reports a usable
 * response or null through its callback. handleResult sends an ApiResult to a success or error
 * callback.
 */
package com.talrolor.weather.calendar.net

import android.text.TextUtils
import android.util.Log
import app.extensions.coroutine.launchCatching
import com.talrolor.net.ServiceClient
import com.talrolor.net.UrlParamsInjector
import com.talrolor.weather.calendar.day.MenuItem
import com.talrolor.weather.calendar.day.WeatherDetail
import com.talrolor.weather.calendar.utils.RequestSigner
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import kotlinx.coroutines.GlobalScope

object WeatherApi : ServiceClient() {
    /**
     * The service is created on first access only, so the system property is read once and later
     * changes to it are ignored.
     */
    private val apiLazy: WeatherService by lazy { createService(WeatherService::class.java, System.getProperty("weather.api.url", "https://api.service.example")!!) }

    fun getApi(): WeatherService = apiLazy

    private val signInterceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response =
            RequestSigner.intercept(chain)
    }

    override fun configureClient(builder: OkHttpClient.Builder) {
        // Registers the signing interceptor first, then lets RequestSigner apply its own builder
        // settings.
        builder.addInterceptor(signInterceptor)
        RequestSigner.configure(builder)
    }

    var paramHandlers: UrlParamsInjector? = null

    fun fetchLifeIndexMenu(): ApiResponse<List<MenuItem>> =
        getApi().fetchLifeIndexMenu()



    /**
     * 统一处理结果
     */
    fun <T> handleResult(
        response: ApiResult<out T>,
        successBlock: (T) -> Unit,
        errorBlock: ((String?) -> Unit)? = null
    ) {
        if (response.succeeded()) {
            successBlock(response.result())
        } else {
            // Without an errorBlock a failed result is dropped silently.
            errorBlock?.invoke(response.errorMessage())
        }
    }


    fun getWeatherDetail(
        cityCode: String,
        sign: String?,
        lng: String?,
        lat: String?,
        fromDetail: Boolean,
        onResult: (ApiResponse<WeatherDetail>?) -> Unit
    ) {
        var code = cityCode
        // 城市编码以 A 开头时去掉其中的 A
        if (!TextUtils.isEmpty(code) && code.startsWith("A")) {
            // replace removes every "A", not only the leading one, so "A10A2" becomes "102".
            code = code.replace("A", "")
        }
        // location stays -1 unless the code is empty, including codes made only of "A" characters,
        // e.g. "AA" becomes "" and gives 1.
        var location = -1
        if(TextUtils.isEmpty(code)){
            location = 1
        }
        // On an exception the handler logs it and reports null to onResult.
        GlobalScope.launchCatching({ ex: Exception ->
            Log.e("mxwzz", ex.toString())
            onResult(null)
        }) {
            // fromDetail picks getWeatherDetailSuspend, otherwise getWeatherDetail, both with the
            // same arguments and the fixed first value "78".
            val response =  if(!fromDetail){
                WeatherApi.getApi().getWeatherDetail(
                "78",
                code,
                sign,
                lng,
                lat,
                location
            )}else WeatherApi.getApi().getWeatherDetailSuspend(
                "78",
                code,
                sign,
                lng,
                lat,
                location
            )
            // Only a successful response with a non-empty cityCodeShort reaches onResult; every
            // other case reports null.
            if (response != null && response.isSuccess) {
                if (!TextUtils.isEmpty(response.data?.cityCodeShort)) {
                    onResult(response)
                } else {
                    onResult(null)
                }
            } else {
                onResult(null)
            }
        }
    }



}
