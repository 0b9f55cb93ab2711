/*
 * Checks the app's second splash and the main screen's shell. MySplashActivity starts MainActivity
 * at once. Its AgreePrivacyClickListener stores agreePrivacy in the default shared preferences and
 * starts MainActivity again. MainActivity opens on the weather tab, saves 101010100 as the default
 * city and finishes on result code 333.
 */
package com.talrolor.weather.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.talrolor.weather.calendar.main.WeatherFragment;
import com.talrolor.weather.calendar.main.weater.WeatherDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShellMainScreenTest {
    @Test
    public void secondSplashOpensMainAndItsListenerStoresConsent() {
        MySplashActivity splash = Robolectric.buildActivity(MySplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // The listener is called directly with a null view, and the test expects it to work
        // without one.
        new MySplashActivity.AgreePrivacyClickListener(splash).onClick(null);
        Context app = RuntimeEnvironment.getApplication();
        // The file name <package>_preferences is the one used by PreferenceManager's default
        // shared preferences.
        assertTrue(app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getBoolean("agreePrivacy", false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainShowsWeatherTabSavesDefaultCityAndClosesOn333() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WeatherFragment fragment = (WeatherFragment) main.getTabManager().currentFragment();
        assertTrue(fragment.isVisible());
        assertEquals("101010100", WeatherDao.Companion.getInstance(main).getDefaultCityWeather().cityCode);

        // Selecting page 0 again must keep the current fragment rather than replace it.
        main.selectWeatherPage(0);
        assertEquals(fragment, main.getTabManager().currentFragment());
        main.onActivityResult(11, 333, null);
        assertTrue(main.isFinishing());
    }
}
