/*
 * Follows SplashActivity through its two start paths, with consent and the permission count held
 * in Settings.preferences. On a first launch the PrivacyDialog shows and back is consumed.
 * Agreeing stores agree_privacy and starts a location permission request, and even a full denial
 * then opens MainActivity. On a later launch with consent stored and every SplashStarter
 * permission granted, no dialog shows and MainActivity opens at once. After one permission is
 * revoked and the activity restarted, the stored count of missing permissions is 1 and the splash
 * finishes.
 */
package com.talrolor.weather.calendar.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.talrolor.weather.calendar.MainActivity;
import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.core.Settings;
import com.talrolor.weather.calendar.dialog.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellSplashActivityTest {
    @Test
    public void firstLaunchAsksConsentThenPermissionsThenOpensMain() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // onKeyDown returns true, so the back key is consumed while the dialog is up.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        dialog.findViewById(R.id.privacy_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Settings.preferences.getBoolean("agree_privacy", false));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        // The permission request also appears as a started activity whose action ends in
        // REQUEST_PERMISSIONS.
        assertTrue(shadowOf(activity).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));

        // Every result is a denial, yet MainActivity still opens next.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchSkipsDialogAndReturnCountsMissingPermissions() {
        Settings.preferences.putBoolean("agree_privacy", true);
        Application app = RuntimeEnvironment.getApplication();
        // getAll gives every permission the splash checks, so none counts as missing on this
        // launch.
        shadowOf(app).grantPermissions(SplashStarter.requiredPermissions.getAll());
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(MainActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Going through pause, stop and restart makes the activity check permissions again. With
        // one permission denied, the stored count becomes 1.
        controller.pause().stop().restart();
        assertEquals(1, Settings.preferences.getInt("dined_permission_count", 0));
        assertTrue(controller.get().isFinishing());
    }
}
