/*
 * Checks the notification channels present after app start: "static" at low importance, and
 * "upush_default". It also checks which channel id NotificationChannels.createChannel returns for
 * a requested name.
 */
package com.talrolor.weather.calendar.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesNotificationChannelsTest {
    @Test
    public void appStartCreatesNotificationChannels() {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        NotificationChannel widget = nm.getNotificationChannel("static");
        assertNotNull(widget);
        assertEquals(NotificationManager.IMPORTANCE_LOW, widget.getImportance());
        assertNotNull(nm.getNotificationChannel("upush_default"));
        // Any other name is made as the push channel and its id returned.
        assertEquals("upush_default", NotificationChannels.createChannel("news"));
        // Asking for "static" gives back its own id and not the fallback.
        assertEquals("static", NotificationChannels.createChannel("static"));
    }
}
