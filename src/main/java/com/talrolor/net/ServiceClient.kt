/*
 * Creates Retrofit service proxies that share one OkHttp client per ServiceClient instance, built
 * lazily. A subclass shapes that client through configureClient. configureClient runs once, on the
 * first createService call, after the 10-second connect timeout is set, so the subclass can
 * override the timeout. Each createService call builds a new Retrofit with RxJava and result call
 * adapters and FastJson and Gson converters.
 */
package com.talrolor.net

import android.content.Context
import com.talrolor.net.converter.fastjson.FastJsonConverterFactory
import com.talrolor.net.adapter.ResultCallAdapterFactory
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

abstract class ServiceClient {

    /**
     * Lazy, so it is built on first access and then reused by every service this instance creates.
     * Any subclass state that configureClient reads must be ready before the first createService
     * call.
     */
    private val httpClient: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
        configureClient(builder)
        builder.build()
    }

    protected abstract fun configureClient(builder: OkHttpClient.Builder)

    /**
     * Retrofit tries factories in the order they were added, so the RxJava adapter gets first pick
     * of each method's return type.
     */
    fun <S : Any> createService(serviceClass: Class<S>, baseUrl: String): S {
        // FastJson is added before Gson, so FastJson converts its own JSONObject and JSONArray and
        // Gson the rest.
        return Retrofit.Builder()
                .client(httpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addCallAdapterFactory(ResultCallAdapterFactory())
                .addConverterFactory(FastJsonConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .baseUrl(baseUrl)
                .build()
            .create(serviceClass)
    }

    companion object {

        private const val TIMEOUT_SECONDS = 10

        fun init(context: Context) {

        }
    }
}
