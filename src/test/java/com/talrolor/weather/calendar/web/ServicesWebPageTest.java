/*
 * Checks that WebPageLauncher and WebUtil open pages in activities. The first test takes the
 * intent that launch() starts and builds ProtocolWebActivity from it. It then reads the loaded
 * URL, the title and the JavaScript setting from that activity's views. The second test reads the
 * data URI of the intents that the privacy and terms helpers start.
 */
package com.talrolor.weather.calendar.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.talrolor.weather.calendar.R;
import com.talrolor.weather.calendar.WebUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesWebPageTest {

    @Test
    public void launcherOpensPageInProtocolHandler() {
        Application app = RuntimeEnvironment.getApplication();
        // With these flags the title is shown and JavaScript is on; the second open, with an empty
        // title and false flags, hides the title view.
        WebPageLauncher.from(app).open("https://life.example/uv", "紫外线", false, true, true).launch();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ProtocolWebActivity.class.getName(), intent.getComponent().getClassName());

        ProtocolWebActivity page = Robolectric.buildActivity(ProtocolWebActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("https://life.example/uv", shadowOf(web).getLastLoadedUrl());
        assertEquals("紫外线", ((android.widget.TextView) page.findViewById(R.id.web_title)).getText().toString());
        assertEquals(true, web.getSettings().getJavaScriptEnabled());

        // Title bar hidden when asked.
        WebPageLauncher.from(app).open("https://life.example/car", "", false, false, false).launch();
        // getNextStartedActivity hands out started intents in order, so this one is the second
        // launch's.
        page = Robolectric.buildActivity(ProtocolWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.web_title).getVisibility());
    }

    @Test
    public void privacyAndTermsOpenTheirPages() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        WebUtil.goPrivacy(activity);
        assertEquals("https://docs.example/doc/privacy", shadowOf(activity).getNextStartedActivity().getDataString());
        WebUtil.goTerms(activity);
        assertEquals("https://docs.example/doc/terms", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
