/*
 * Checks WeatherApi.getWeatherDetail end to end. fetch turns its callback into a blocking call:
 * the callback stores the response and counts down a one-count latch, and the caller waits on that
 * latch.
 */
package com.talrolor.weather.calendar.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrolor.weather.calendar.day.WeatherDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ApiWeatherApiTest {

    private static ApiResponse<WeatherDetail> fetch(String code, boolean fromDetail) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ApiResponse<WeatherDetail>> result = new AtomicReference<>();
        WeatherApi.INSTANCE.getWeatherDetail(code, null, null, null, fromDetail, response -> {
            result.set(response);
            done.countDown();
            return kotlin.Unit.INSTANCE;
        });
        // Fails the test instead of hanging when no callback arrives within 20 seconds; the
        // AtomicReference makes the value set inside the callback visible to this thread.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    /** The blocking and the suspending request; a foreign code loses its "A". */
    @Test
    public void bothRequestKindsAndForeignCodes() throws Exception {
        assertEquals(15, fetch("101010100", true).getData().forecastDays.size());
        assertEquals(-5, fetch("A2459115", false).getData().timeZone);
    }
}
