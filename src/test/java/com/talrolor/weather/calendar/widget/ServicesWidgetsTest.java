/*
 * Exercises custom widgets in an activity built for each test instance: CarouselView timing and
 * layout, I18NTextView conversion in Taiwan, and AdWebView link taps. The carousel tests give it
 * small adapters of TextViews. The timing test advances the main looper by set durations to step
 * through positions. The layout test places the carousel 50 px down in its parent to show that its
 * children are laid out in its own coordinates.
 */
package com.talrolor.weather.calendar.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServicesWidgetsTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void carouselRotatesItemsAtTheirIntervals() {
        CarouselView carousel = new CarouselView(activity);
        carousel.setCarouselAdapter(new CarouselView.CarouselAdapter() {
            public int getCount() { return 3; }
            // Only item 1 returns a nonzero id, and the timing below shows it is held longer than
            // one defaultInterval.
            public long getItemId(int pos) { return pos == 1 ? 5000 : 0; }
            public void bindView(View view, int pos) { ((TextView) view).setText("item" + pos); }
            public View createView() { return new TextView(activity); }
        });
        activity.setContentView(carousel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CarouselView.defaultInterval));
        assertEquals(1, carousel.getCurrentPosition());
        // Item 1 asks for 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CarouselView.defaultInterval));
        assertEquals(1, carousel.getCurrentPosition());
        // Item 1 is still showing after one defaultInterval and has moved on 2000 ms later, so its
        // time lies between those two totals.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, carousel.getCurrentPosition());
        carousel.stop();
        assertEquals(0, carousel.getCurrentPosition());
    }

    @Test
    public void carouselBelowAHeaderLaysItsItemsOutInItself() {
        CarouselView carousel = new CarouselView(activity);
        carousel.setCarouselAdapter(new CarouselView.CarouselAdapter() {
            public int getCount() { return 2; }
            public long getItemId(int pos) { return 0; }
            public void bindView(View view, int pos) { ((TextView) view).setText("item" + pos); }
            public View createView() { return new TextView(activity); }
        });
        carousel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // The tops 0 and 100 expected below come from the carousel's own 100 px height; the parent
        // offset of 50 does not enter.
        carousel.layout(0, 50, 200, 150);    // 50 px below the top of its parent
        assertEquals(new Rect(0, 0, 200, 100), bounds(carousel.getChildAt(0)));
        assertEquals(new Rect(0, 100, 200, 200), bounds(carousel.getChildAt(1)));
    }

    private static Rect bounds(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    @Test
    public void i18nTextViewShowsTraditionalInTaiwanAndKeepsRawText() {
        // Locale.setDefault is JVM-wide, so the old default is restored in finally to keep it from
        // leaking into later tests.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.TAIWAN);
            I18NTextView view = new I18NTextView(activity);
            view.setText("天气预报");
            // In TAIWAN the shown text is converted to traditional characters, while getRawText
            // keeps the string as set; under CHINA the same text shows unchanged.
            assertEquals("天氣預報", view.getText().toString());
            assertEquals("天气预报", view.getRawText());
            Locale.setDefault(Locale.CHINA);
            view.setText("天气预报");
            assertEquals("天气预报", view.getText().toString());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void adWebViewSendsTappedLinksToTheBrowser() {
        AdWebView ad = new AdWebView(activity, Robolectric.buildAttributeSet().build());
        // A main-frame GET with a user gesture, as a tap on a link would give.
        WebResourceRequest tap = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://ad.example/x"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // True means the WebView does not load the URL itself; instead an activity is started with
        // the tapped URL as its data.
        assertEquals(true, shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, tap));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://ad.example/x", opened.getDataString());
    }
}
