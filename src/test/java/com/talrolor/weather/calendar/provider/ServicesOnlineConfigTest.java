/*
 * Tests the online config refresh against StubServer. Before each test the stub is reset, and the
 * test waits until app start has written online_lastupdate, so seeding is finished before any
 * refresh. The first test serves a festival table and a plain key, then polls until both reach the
 * store and the festival lookup. The second shows that a refresh made right after a first one
 * leaves a newly served key unread.
 */
package com.talrolor.weather.calendar.provider;

import static com.talrolor.weather.calendar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.talrolor.weather.calendar.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class ServicesOnlineConfigTest {
    private final OnlineConfigManager config = OnlineConfigManager.getInstance();
    private Context app;

    private static boolean hasFestival(Calendar day, String name) {
        for (FestivalRepository.Festival f : FestivalRepository.getFestivals(day, false, 0)) {
            if (name.equals(f.name)) return true;
        }
        return false;
    }

    @Before
    public void seeded() throws Exception {
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        // App start seeds the store from assets/preload.json.
        waitUntil(() -> SettingProvider.contains(app, "online_lastupdate"));
    }

    @Test
    public void refreshStoresNewKeysAndReloadsFestivals() throws Exception {
        // This JSON puts 测试节 under 0704, and the test then finds it on 2024-07-04 through
        // getFestivals.
        StubServer.putConfig("Festival_ZH_CN", "{\"S\":{\"0704\":[{\"V\":\"测试节\",\"P\":1,\"Y\":1900}]}}");
        StubServer.putConfig("test_key", "hello");
        config.refreshAsync(app);
        waitUntil(() -> "hello".equals(config.getConfigString(app, "test_key")));

        Calendar day = new GregorianCalendar(2024, Calendar.JULY, 4);
        waitUntil(() -> hasFestival(day, "测试节"));
    }

    @Test
    public void secondRefreshWithinTenMinutesAsksNothing() throws Exception {
        config.refreshAsync(app);
        // Waits until the first request has been made before serving test_key, so that request
        // cannot have fetched it.
        waitUntil(() -> SettingProvider.getLong(app, "online_lastrequest", 0) > 0);
        StubServer.putConfig("test_key", "later");
        waitUntil(() -> !config.refreshing);
        config.refreshAsync(app);
        waitUntil(() -> !config.refreshing);
        // Null here shows the second refresh never fetched the key served after the first request.
        assertEquals(null, config.getConfigString(app, "test_key"));
    }
}
