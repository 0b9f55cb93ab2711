package com.talrolor.weather.calendar.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrolor.weather.calendar.StubServer;
import com.talrolor.weather.calendar.day.WeatherDetail;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ApiWeatherApiTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private static ApiResponse<WeatherDetail> fetch(String code, boolean fromDetail) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ApiResponse<WeatherDetail>> result = new AtomicReference<>();
        WeatherApi.INSTANCE.getWeatherDetail(code, null, null, null, fromDetail, response -> {
            result.set(response);
            done.countDown();
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void knownCityGetsTodaysForecast() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        for (boolean fromDetail : new boolean[]{false, true}) {
            WeatherDetail detail = fetch("101010100", fromDetail).getData();
            assertEquals("北京", detail.cityCodeShort);
            assertEquals(day.format(new Date()), detail.current.date);
            assertEquals(15, detail.forecastDays.size());
            assertEquals(24, detail.forecastHours.size());
            assertTrue(detail.current.tempLow <= detail.current.tempHigh);
            assertTrue(detail.sunBean.sunrise.compareTo(detail.sunBean.sunset) < 0);
        }
        // foreign codes lose their "A" and keep their own time zone
        assertEquals(-5, fetch("A2459115", false).getData().timeZone);
    }

    @Test
    public void unknownCityGivesNull() throws Exception {
        assertNull(fetch("999999999", false));
    }
}
