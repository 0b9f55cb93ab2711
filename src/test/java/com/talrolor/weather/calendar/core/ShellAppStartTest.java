/*
 * Checks the results of App's start-up work: the channel value, the handler registered under
 * "protocol", festival data reaching the settings, and a non-empty location database with a
 * version file beside it. The later steps finish asynchronously, so each one is awaited with
 * waitUntil before its result is read.
 */
package com.talrolor.weather.calendar.core;

import static com.talrolor.weather.calendar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solnevik.webview.WebHandlerRegistry;
import com.talrolor.weather.calendar.provider.FestivalRepository;
import com.talrolor.weather.calendar.provider.SettingProvider;
import com.talrolor.weather.calendar.web.ProtocolWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** What App does at start. */
@RunWith(RobolectricTestRunner.class)
public class ShellAppStartTest {
    @Test
    public void appStartRunsEveryStep() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals("0", app.getChannel());
        assertEquals(ProtocolWebActivity.class, WebHandlerRegistry.get("protocol"));

        // The festival repository signals readiness through LiveData. Only after that value turns
        // true is the stored festival string expected to exist.
        waitUntil(() -> Boolean.TRUE.equals(FestivalRepository.getDataReadyData().getValue()));
        // The online_lastupdate key is awaited as a second marker that the festival step has
        // stored its results.
        waitUntil(() -> SettingProvider.contains(app, "online_lastupdate"));
        assertNotNull(SettingProvider.getString(app, "Festival_ZH_CN", null));

        File db = app.getDatabasePath("location.db");
        // The wait is on location.version next to location.db, and once that file exists the
        // database must have content.
        waitUntil(new File(db.getParentFile(), "location.version")::exists);
        assertTrue(db.length() > 0);
    }
}
