package com.talrolor.weather.calendar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrolor.weather.calendar.main.weater.CityDao;
import com.talrolor.weather.calendar.main.weater.WeatherCache2;
import com.talrolor.weather.calendar.main.weater.WeatherHelper;
import com.talrolor.weather.calendar.main.weater.WeatherTable;
import com.tencent.map.geolocation.TencentLocationManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared steps of the city tests. */
public final class CityTestSupport {
    private CityTestSupport() {
    }

    /**
     * Robolectric makes a new app with new files per test; the app's singletons would keep the
     * last test's: they are dropped, then the test waits for App's unpacking of location.db.
     */
    public static WeatherCache2 freshApp() {
        for (Object[] f : new Object[][]{{CityDao.class, "instance"}, {WeatherHelper.class, "instance"},
                {WeatherCache2.class, "mIns"}, {TencentLocationManager.class, "instance"}}) {
            try {
                Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        System.clearProperty("location.fix");
        StubServer.start();
        File version = RuntimeEnvironment.getApplication().getDatabasePath("location.version");
        waitFor(version::exists);
        return WeatherCache2.Companion.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Saves a city to weather.db the way the chooser does. */
    public static void addCity(WeatherCache2 cache, String code, String name, int position) {
        WeatherTable table = new WeatherTable(code, null, null, name);
        table.position = position;
        cache.saveWeather(table);
    }

    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
