/*
 * Drives AppUpgradeHelper against StubServer, which offers version 2 before each test. The stored
 * upgrade data is cleared before and after each test, so no test inherits a previous check. The
 * tests cover these cases: a new version shows a dialog whose button downloads the file; a later
 * non-forced check does not show it again while a forced one does; on Wi‑Fi the file is fetched
 * before any dialog; an up-to-date app shows nothing.
 */
package com.talrolor.weather.calendar.setting;

import static com.talrolor.weather.calendar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.talrolor.weather.calendar.MainActivity;
import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;


import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class ServicesAppUpgradeTest {
    private final AppUpgradeHelper helper = AppUpgradeHelper.Companion.getInstance();

    private Boolean check(boolean force, boolean checkWifi) throws InterruptedException {
        // A one-element array lets the lambda set the result, and null means the callback has not
        // run yet.
        Boolean[] result = {null};
        helper.check(force, checkWifi, ok -> { result[0] = ok; return Unit.INSTANCE; });
        waitUntil(() -> result[0] != null);
        // Runs what the check posted to the main thread, so any dialog is shown before the caller
        // reads ShadowDialog.
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Before
    public void offerVersion2() {
        StubServer.reset();
        StubServer.setUpgradeVersion(2);
        helper.clearUpgradeData();
    }

    @After
    public void upToDateAgain() {
        StubServer.reset();
        helper.clearUpgradeData();
    }

    @Test
    public void mainScreenStartChecks() {
        // Setting up MainActivity is enough to start a check; the test passes once an
        // AppUpgradeDialog is the latest dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AppUpgradeDialog);
    }

    @Test
    public void newVersionShowsDialogOnceAndItsButtonDownloads() throws Exception {
        assertTrue(check(false, false));
        assertTrue(helper.hasNewVersion());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppUpgradeDialog && dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.upgrade_version)).getText().toString().contains("2.0.0"));

        String url = helper.getUpgradeData().getString("url");
        // The click closes the dialog and starts a download of the offered url, which the test
        // then polls for in the helper's cache.
        dialog.findViewById(R.id.upgrade_download).performClick();
        assertFalse(dialog.isShowing());
        waitUntil(() -> helper.isFileCached(url));

        // The non-forced check leaves the shown count at 1, so the same offer is not shown twice;
        // with force true it shows again, making 2.
        check(false, false);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        check(true, false);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void onWifiItDownloadsInBackgroundFirst() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Reports an active, connected Wi‑Fi network, so the check with checkWifi true fetches the
        // file in the background and shows no dialog yet.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(check(false, true));
        String url = helper.getUpgradeData().getString("url");
        waitUntil(() -> helper.isFileCached(url));
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // With the file already fetched the dialog shows.
        check(false, true);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void upToDateShowsNothing() throws Exception {
        StubServer.setUpgradeVersion(1);
        assertTrue(check(false, false));
        assertTrue(helper.isUpToDate());
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }
}
