/*
 * Measures two custom views inside a Robolectric activity: RatioImageView's height from its width
 * and ratio attributes, and StatusBarLayout's top padding. heightFor fixes the width exactly and
 * leaves the height unspecified, so the measured height comes only from the view's own rule.
 */
package com.talrolor.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.talrolor.weather.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesCoreWidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static int heightFor(View view, int width) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Test
    public void ratioImageViewHeightFollowsWidth() {
        RatioImageView byDefault = new RatioImageView(activity, Robolectric.buildAttributeSet().build());
        // With no ratio attributes, a 1125 px width gives 176 px of height.
        assertEquals(176, heightFor(byDefault, 1125));
        RatioImageView half = new RatioImageView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ratioW, "2").addAttribute(R.attr.ratioH, "1").build());
        // ratioW 2 and ratioH 1 make the height half the width, so 400 gives 200.
        assertEquals(200, heightFor(half, 400));
    }

    @Test
    public void statusBarLayoutPadsTopOnce() {
        StatusBarLayout layout = new StatusBarLayout(activity, Robolectric.buildAttributeSet().build());
        int bar = StatusBarLayout.getStatusBarHeight(activity);
        assertTrue(bar > 0);
        assertEquals(bar, layout.getPaddingTop());
        // A second call must not add the bar height again.
        layout.applyStatusBarPadding();
        assertEquals(bar, layout.getPaddingTop());
    }
}
