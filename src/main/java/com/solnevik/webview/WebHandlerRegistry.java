package com.solnevik.webview;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a web handler name (such as "protocol") to the activity that opens its pages.
 */
public final class WebHandlerRegistry {
    /**
     * Both methods lock the class, so a registration from any thread is seen by get.
     */
    private static final Map<String, Class<? extends Activity>> handlers = new HashMap<>();

    private WebHandlerRegistry() {
    }

    public static synchronized void register(String name, Class<? extends Activity> activityClass) {
        // Registering the same name again replaces the earlier activity.
        handlers.put(name, activityClass);
    }

    /**
     * The activity registered under name, or null.
     */
    public static synchronized Class<? extends Activity> get(String name) {
        return handlers.get(name);
    }
}
