/*
 * Drives a first launch end to end under Robolectric, with native graphics on a fixed phone-sized
 * screen. SplashActivity shows PrivacyDialog, and the agree button leads to a permission request.
 * Granting it starts MainActivity, and the test waits until the header temperature has text. It
 * prints the visible texts of the dialog and of the main screen, and writes the main window as a
 * PNG.
 */
package com.talrolor.weather.calendar;

import static com.talrolor.weather.calendar.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrolor.weather.calendar.dialog.PrivacyDialog;
import com.talrolor.weather.calendar.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The README's start command: the app from its launcher activity as a first-time user, with the
 * stand-in server on this machine. It agrees to the privacy dialog, grants the location request,
 * reaches the main screen, prints what it shows and saves target/app-tour.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppTour {
    @Test
    public void firstLaunchToMainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PrivacyDialog dialog = (PrivacyDialog) ShadowDialog.getLatestDialog();
        System.out.println("Splash shows the privacy dialog: " + texts(dialog.getWindow().getDecorView()));
        dialog.findViewById(R.id.privacy_agree).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // This discards any activity start queued before the permission answer. The
        // getNextStartedActivity call after the grant then returns the start caused by the grant.
        shadowOf(splash).getNextStartedActivity();
        shadowOf(splash.getApplication()).grantPermissions(request.requestedPermissions);
        // The shadow application is granted the permissions first, so permission checks made while
        // handling the result agree with the GRANTED codes passed here by hand.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Weather arrives asynchronously. waitUntil runs the main looper until the header
        // temperature shows text, and fails after 60 s.
        waitUntil(() -> ((TextView) main.findViewById(R.id.header_temp)).getText().length() > 0);
        View root = main.getWindow().getDecorView();
        System.out.println("Main screen shows: " + texts(root));
        // The bitmap takes the decor view's laid-out size, which the w411dp-h891dp qualifier sets,
        // and draw renders the whole window into it.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/app-tour.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-tour.png");
    }

    /**
     * Depth-first walk that joins the non-empty text of every visible TextView, each prefixed with
     * " | ". A view that is not VISIBLE returns empty, which skips its whole subtree.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            all.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
