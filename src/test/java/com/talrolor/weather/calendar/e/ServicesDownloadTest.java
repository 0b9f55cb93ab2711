/*
 * Drives DownloadHelper.download against StubServer and records the callbacks in a Recorder, to
 * check both their order and the file handed back. A served file arrives as start then ok, inside
 * a folder named "download", with the same length as the source under stubs/server/files. A
 * missing file gives start then error and leaves nothing at the download path. With the active
 * network set to null, the call only shows a toast, and no callback has fired even after the
 * looper is idled.
 */
package com.talrolor.weather.calendar.e;

import static com.talrolor.weather.calendar.TestSupport.waitUntil;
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

/** DownloadHelper fetching into the download folder, its error and no-network paths. */
@RunWith(RobolectricTestRunner.class)
public class ServicesDownloadTest {
    /** Records the callbacks in order: "start", "ok", "error". */
    static class Recorder implements DownloadCallback {
        final List<String> calls = new ArrayList<>();
        /**
         * Only onSuccess sets this field, so it stays null after an error.
         */
        File file;

        @Override public void onStart() { calls.add("start"); }
        @Override public void onSuccess(File targetFile) { file = targetFile; calls.add("ok"); }
        @Override public void onError(Exception e) { calls.add("error"); }
    }

    @Test
    public void servedFileLandsInDownloadFolder() {
        Recorder cb = new Recorder();
        DownloadHelper.download(RuntimeEnvironment.getApplication(), StubServer.url("download/weather-calendar.apk"), null, true, cb);
        // Two entries mean the final callback has arrived, because start is recorded first.
        waitUntil(() -> cb.calls.size() == 2);
        assertEquals("[start, ok]", cb.calls.toString());
        assertEquals("download", cb.file.getParentFile().getName());
        // The source file is resolved from the working directory so its length can be compared
        // with the downloaded copy.
        assertEquals(new File(System.getProperty("user.dir"), "stubs/server/files/weather-calendar.apk").length(), cb.file.length());
    }

    @Test
    public void missingFileGivesErrorAndNoNetworkGivesToast() {
        Application app = RuntimeEnvironment.getApplication();
        String url = StubServer.url("download/missing.apk");
        Recorder cb = new Recorder();
        DownloadHelper.download(app, url, null, true, cb);
        waitUntil(() -> cb.calls.size() == 2);
        assertEquals("[start, error]", cb.calls.toString());
        // getDownloadPath gives where the URL's file would be stored. No file may be left there
        // after a failed download.
        assertFalse(new File(DownloadHelper.getDownloadPath(url)).exists());

        // Clearing the active network info makes the helper see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Recorder offline = new Recorder();
        DownloadHelper.download(app, StubServer.url("download/weather-calendar.apk"), null, true, offline);
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
        // Idling the looper gives any posted callback a chance to run before the test asserts that
        // none did.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(offline.calls.isEmpty());
    }
}
