/*
 * Request signing for OkHttp: intercept rewrites each request's URL with a fresh timestamp and a
 * signature from sign, then passes the rebuilt request down the chain. configure sets 15-second
 * read and write timeouts on a client builder. The signed text covers the method, the encoded path
 * and every query parameter except the signature itself.
 */
package com.talrolor.weather.calendar.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs each API request: adds "ts" (epoch seconds) and "signature", the hex HMAC-SHA256 with KEY of
 * "METHOD\nencodedPath\nname=value&..." over the decoded query parameters, the "name=value" strings sorted.
 */
public final class RequestSigner {
    public static final String PARAM_TIMESTAMP = "ts";
    public static final String PARAM_SIGNATURE = "signature";
    private static final String KEY = "wcal-2f7c91d4e8a3";
    private static final int READ_TIMEOUT_SECONDS = 15;

    private RequestSigner() {
    }

    public static Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // An existing signature is removed and "ts" is replaced rather than added, so a request
        // that passes through again still ends up with one timestamp and one signature.
        HttpUrl url = request.url().newBuilder()
                .removeAllQueryParameters(PARAM_SIGNATURE)
                .setQueryParameter(PARAM_TIMESTAMP, String.valueOf(System.currentTimeMillis() / 1000))
                .build();
        // The signature is computed over the URL that already holds the new ts, so the timestamp
        // is part of the signed text.
        url = url.newBuilder().addQueryParameter(PARAM_SIGNATURE, sign(request.method(), url)).build();
        return chain.proceed(request.newBuilder().url(url).build());
    }

    public static void configure(OkHttpClient.Builder builder) {
        builder.readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    static String sign(String method, HttpUrl url) {
        List<String> pairs = new ArrayList<>();
        for (int i = 0; i < url.querySize(); i++) {
            String name = url.queryParameterName(i);
            // The signature parameter is skipped by name, so it never signs itself.
            if (PARAM_SIGNATURE.equals(name)) continue;
            String value = url.queryParameterValue(i);
            // A parameter without a value, as in "?flag", is signed as "flag=".
            pairs.add(name + "=" + (value == null ? "" : value));
        }
        // Sorting whole "name=value" strings also orders repeated names by value: b=2, a=1, a=0
        // become a=0&a=1&b=2.
        Collections.sort(pairs);
        // The path stays percent-encoded while the values are decoded; for GET /v1/now?ts=100 the
        // signed text is "GET\n/v1/now\nts=100".
        StringBuilder text = new StringBuilder(method).append('\n').append(url.encodedPath()).append('\n');
        for (int i = 0; i < pairs.size(); i++) {
            if (i > 0) text.append('&');
            text.append(pairs.get(i));
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // Each byte becomes two lowercase hex digits, and masking with 0xff stops negative
                // bytes from sign-extending, so the 32-byte MAC gives 64 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Failures to look up the MAC or set its key surface as an unchecked exception, so
            // callers declare nothing.
            throw new IllegalStateException(e);
        }
    }
}
