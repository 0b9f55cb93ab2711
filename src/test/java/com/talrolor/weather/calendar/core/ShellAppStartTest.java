package com.talrolor.weather.calendar.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solnevik.webview.WebHandlerRegistry;
import com.talrolor.weather.calendar.provider.FestivalRepository;
import com.talrolor.weather.calendar.provider.SettingProvider;
import com.talrolor.weather.calendar.web.ProtocolWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShellAppStartTest {
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void appStartRunsEveryStep() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(app, App.getContext());
        assertEquals("0", app.getChannel());
        assertEquals(ProtocolWebActivity.class, WebHandlerRegistry.get("protocol"));

        await(() -> Boolean.TRUE.equals(FestivalRepository.getDataReadyData().getValue()));
        assertTrue(FestivalRepository.getDataReadyData().getValue());
        await(() -> SettingProvider.contains(app, "online_lastupdate"));
        assertNotNull(SettingProvider.getString(app, "Festival_ZH_CN", null));

        File db = app.getDatabasePath("location.db");
        File version = new File(db.getParentFile(), "location.version");
        await(version::exists);
        assertTrue(db.length() > 0);
        assertTrue(version.exists());
    }
}
