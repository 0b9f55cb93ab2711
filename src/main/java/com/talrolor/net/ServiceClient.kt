package com.talrolor.net

import android.content.Context
import com.talrolor.net.converter.fastjson.FastJsonConverterFactory
import com.google.gson.Gson
import h.b0
import j.u
import j.z.a.i_2
import java.util.concurrent.TimeUnit

/**
 * Subclasses supply client settings through configureClient; all services created here share one
 * client.
 */
abstract class ServiceClient {

    private val httpClient: b0 by lazy {
        val builder = b0.a()
        builder.k(TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
        // Runs after the default timeout is set, so a subclass can override it.
        configureClient(builder)
        builder.f()
    }

    protected abstract fun configureClient(builder: b0.a)

    private val client: b0
        get() = httpClient

    fun <S : Any> createService(serviceClass: Class<S>, baseUrl: String): S {
        // Gson is added before FastJson, so Gson gets the first chance to convert each type.
        return u.b()
                    .j(client)
                .a(i_2.d())
                .b(j.a0.a.a.g(Gson()))
                .b(FastJsonConverterFactory.create())
                .c(baseUrl)
                .f()
            .g(serviceClass)
    }

    companion object {

        private const val TIMEOUT_SECONDS = 10

        fun init(context: Context) {

        }
    }
}
