package com.talrolor.weather.calendar.utils;

import static org.junit.Assert.assertEquals;

import com.talrolor.weather.calendar.StubServer;

import org.junit.Test;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiRequestSignerTest {

    private static int status(OkHttpClient client, String path) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(StubServer.url(path)).build()).execute()) {
            return response.code();
        }
    }

    @Test
    public void serverAcceptsOnlyAnIntactSignature() throws Exception {
        OkHttpClient signed = new OkHttpClient.Builder().addInterceptor(RequestSigner::intercept).build();
        assertEquals(200, status(signed, "location/coordinates?lng=116.4&lat=39.9"));
        assertEquals(401, status(new OkHttpClient(), "location/coordinates?lng=116.4&lat=39.9"));
        // a parameter changed after signing
        OkHttpClient tampered = signed.newBuilder().addNetworkInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                .url(chain.request().url().newBuilder().setQueryParameter("lat", "31.2").build()).build())).build();
        assertEquals(401, status(tampered, "location/coordinates?lng=116.4&lat=39.9"));
    }
}
