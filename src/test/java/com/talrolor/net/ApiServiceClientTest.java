/*
 * Checks the network layer in both directions. Requests through WeatherApi's shared client return
 * their results synchronously. A ServiceClient with no extra OkHttp setup throws NetworkException
 * with the message 网络错误 on an HTTP error and on a refused connection. The success test expects the
 * app's API address to be StubServer's.
 */
package com.talrolor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrolor.net.adapter.NetworkException;
import com.talrolor.weather.calendar.StubServer;
import com.talrolor.weather.calendar.net.ApiResult;
import com.talrolor.weather.calendar.net.WeatherApi;
import com.talrolor.weather.calendar.net.WeatherService;

import org.junit.Test;

import okhttp3.OkHttpClient;

/** Signed requests through ServiceClient, synchronous results, NetworkException on failure. */
public class ApiServiceClientTest {

    /**
     * configureClient is overridden empty, so nothing is added to the OkHttp builder here.
     */
    private static WeatherService unsignedService(String baseUrl) {
        return new ServiceClient() {
            @Override
            protected void configureClient(OkHttpClient.Builder builder) {
            }
        }.createService(WeatherService.class, baseUrl);
    }

    @Test
    public void signedRequestsReturnTheBodySynchronously() {
        ApiResult<String> byIp = WeatherApi.INSTANCE.getApi().queryCityCodeByIp();
        assertTrue(byIp.succeeded());
        assertEquals("101010100", byIp.result());
        assertEquals("101210101", WeatherApi.INSTANCE.getApi().queryCoordinates("120.16", "30.28").getData());
        assertEquals(200, WeatherApi.INSTANCE.getApi().checkUpgrade().getIntValue("status"));
    }

    @Test
    public void httpErrorAndNoServerThrowNetworkException() {
        // The server root is expected to answer this service's request with an HTTP error.
        // Loopback port 1 has no listener, so the connection fails.
        String[] bases = {StubServer.url(""), "http://127.0.0.1:1/"};
        for (String base : bases) {
            try {
                unsignedService(base).queryCityCodeByIp();
                fail("no NetworkException from " + base);
            } catch (NetworkException expected) {
                assertEquals("网络错误", expected.getMessage());
            }
        }
    }
}
