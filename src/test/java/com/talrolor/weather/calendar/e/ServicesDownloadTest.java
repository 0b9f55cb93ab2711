package com.talrolor.weather.calendar.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.talrolor.weather.calendar.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ServicesDownloadTest {
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Records the callbacks in order: "start", "ok", "error". */
    static class Recorder implements DownloadCallback {
        final List<String> calls = new ArrayList<>();
        File file;

        @Override public void onStart() { calls.add("start"); }
        @Override public void onSuccess(File targetFile) { file = targetFile; calls.add("ok"); }
        @Override public void onError(Exception e) { calls.add("error"); }
    }

    @Test
    public void servedFileLandsInDownloadFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = StubServer.url("download/weather-calendar.apk");
        Recorder cb = new Recorder();
        DownloadHelper.download(app, url, null, true, cb);
        await(() -> cb.calls.size() == 2);
        assertEquals("[start, ok]", cb.calls.toString());
        assertEquals(DownloadHelper.getDownloadPath(url), cb.file.getAbsolutePath());
        assertEquals("download", cb.file.getParentFile().getName());
        assertEquals(new File(System.getProperty("user.dir"), "stubs/server/files/weather-calendar.apk").length(), cb.file.length());

        DownloadHelper.deleteFile(cb.file);
        assertFalse(cb.file.exists());
    }

    @Test
    public void missingFileGivesErrorAndNoNetworkGivesToast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = StubServer.url("download/missing.apk");
        Recorder cb = new Recorder();
        DownloadHelper.download(app, url, null, true, cb);
        await(() -> cb.calls.size() == 2);
        assertEquals("[start, error]", cb.calls.toString());
        assertFalse(new File(DownloadHelper.getDownloadPath(url)).exists());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Recorder offline = new Recorder();
        DownloadHelper.download(app, StubServer.url("download/weather-calendar.apk"), null, true, offline);
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.calls.isEmpty());
    }
}
