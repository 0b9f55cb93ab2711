/*
 * Checks the gaps GridSpacingDecoration gives the three columns of the second grid row, with sizes
 * worked out from the display density. pos % 3 picks the column. The left column gets only a right
 * gap of 2 px units, the middle column 1 px unit on each side, and the right column only a left
 * gap of 2 px units. Every item gets a bottom gap of 2 px units.
 */
package com.talrolor.weather.calendar.cityManager;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.graphics.Rect;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServicesGridSpacingDecorationTest {
    @Test
    public void threeColumnsGetTheirSideGaps() {
        // px is one dp in pixels, rounded. At density 1.0 the expected rects are Rect(0, 0 - 2,
        // 2), Rect(1, 0 - 1, 2) and Rect(2, 0 - 0, 2).
        int px = Math.round(Resources.getSystem().getDisplayMetrics().density);
        GridSpacingDecoration decoration = new GridSpacingDecoration();
        String[] expected = {"Rect(0, 0 - %1$d, %2$d)", "Rect(%3$d, 0 - %3$d, %2$d)", "Rect(%1$d, 0 - 0, %2$d)"};
        for (int pos = 3; pos < 6; pos++) {
            Rect out = new Rect();
            decoration.getItemOffsets(out, pos, new RecyclerView(RuntimeEnvironment.getApplication()));
            assertEquals(String.format(expected[pos % 3], 2 * px, 2 * px, px), out.toString());
        }
    }
}
