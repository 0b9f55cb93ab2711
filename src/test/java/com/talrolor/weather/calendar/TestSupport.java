package com.talrolor.weather.calendar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.talrolor.weather.calendar.main.weater.CityDao;
import com.talrolor.weather.calendar.main.weater.WeatherDao;
import com.talrolor.weather.calendar.main.weater.WeatherHelper;
import com.talrolor.weather.calendar.main.weater.WeatherTable;
import com.talrolor.weather.calendar.widget.NumberPicker;
import com.tencent.map.geolocation.TencentLocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Steps the tests share. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Robolectric makes a new app with new files per test; the app's singletons would keep the
     * last test's: they are dropped, then the test waits for App's unpacking of location.db.
     */
    public static WeatherDao freshApp() {
        // Each pair names a class and its static singleton field. Clearing the field makes the
        // next getInstance build against this test's app and files.
        for (Object[] f : new Object[][]{{CityDao.class, "instance"}, {WeatherHelper.class, "instance"},
                {WeatherDao.class, "instance"}, {TencentLocationManager.class, "instance"}}) {
            try {
                Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // System properties outlive a test, so a fix set by an earlier test is dropped here.
        System.clearProperty("location.fix");
        // The test waits for location.version, which appears once App has put location.db in
        // place.
        waitUntil(RuntimeEnvironment.getApplication().getDatabasePath("location.version")::exists);
        return WeatherDao.Companion.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Saves a city to weather.db the way the chooser does. */
    public static void addCity(WeatherDao cache, String code, String name, int position) {
        WeatherTable table = new WeatherTable(code, null, null, name);
        table.position = position;
        cache.saveWeather(table);
    }

    /** Runs the main looper until done holds; fails after 60 s. */
    public static void waitUntil(BooleanSupplier done) {
        // The work runs on background threads, so this loop sleeps in real time. Meanwhile idle()
        // runs whatever those threads post to the main looper.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Turns the wheel to value as a user would, so its listener hears of it. */
    public static void turn(NumberPicker picker, int value) {
        // The wheel is the picker's first child. The true argument makes it notify its listener.
        ReflectionHelpers.callInstanceMethod(picker.getChildAt(0), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }
}
