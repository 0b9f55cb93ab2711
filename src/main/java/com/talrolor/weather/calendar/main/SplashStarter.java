/*
 * start checks both location permissions through AndPermission. If they are held, it opens
 * MainActivity at once. Otherwise it registers a one-off result callback, launches the system
 * request, and opens MainActivity once the request returns, whatever the user chose. openMain
 * starts MainActivity before running onDone.
 */
package com.talrolor.weather.calendar.main;

import android.Manifest;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.talrolor.weather.calendar.MainActivity;
import com.yanzhenjie.permission.AndPermission;

import java.util.Map;

/**
 * Continues start-up after the splash: asks for the location permissions that are missing, then
 * opens MainActivity and runs the callback.
 */
public class SplashStarter {
    /**
     * getAll hands out a copy, so callers cannot change the shared array.
     */
    public static final Permissions requiredPermissions = new Permissions(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION);

    private final ComponentActivity activity;
    private final Runnable onDone;

    public SplashStarter(ComponentActivity activity, Runnable onDone) {
        this.activity = activity;
        this.onDone = onDone;
    }

    public void start() {
        if (AndPermission.hasPermissions(activity, requiredPermissions.getAll())) {
            openMain();
            return;
        }
        // The registry (not registerForActivityResult) accepts a request after onStart, as when
        // the privacy dialog is agreed to.
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("splash_permissions",
                new ActivityResultContracts.RequestMultiplePermissions(),
                (Map<String, Boolean> result) -> {
                    // The result map is not read. Unregistering drops this callback from the
                    // registry once its single result has arrived.
                    launcher[0].unregister();
                    openMain();
                });
        launcher[0].launch(requiredPermissions.getAll());
    }

    private void openMain() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        onDone.run();
    }

    public static final class Permissions {
        private final String[] all;

        Permissions(String... all) {
            this.all = all;
        }

        public String[] getAll() {
            return all.clone();
        }
    }
}
