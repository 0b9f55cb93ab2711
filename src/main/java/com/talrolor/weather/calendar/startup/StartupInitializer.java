package com.talrolor.weather.calendar.startup;

import com.talrolor.weather.calendar.core.App;
import com.talrolor.weather.calendar.e.NotificationChannels;

/**
 * Start-up work done once from {@link App#onCreate()}: the app's notification channels.
 */
public final class StartupInitializer {
    private StartupInitializer() {
    }

    public static void init(App app) {
        // These channel ids must exist before anything posts a notification to them.
        NotificationChannels.createChannel("static");
        NotificationChannels.createChannel("upush_default");
    }
}
