package com.talrolor.weather.calendar.main.weater;

import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.Point;

import java.util.List;

/**
 * Small helpers of the forecast charts and the city lists.
 */
public class WeatherViewUtils {

    /**
     * Rounds half up for non-negative dp: density 2.75 and 10 dp give 27.5 + 0.5, which is 28 px.
     */
    public static int toPixels(Resources res, int dp) {
        return (int) (res.getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Joins the points with cubic curves; each control point lies along the line through the
     * neighbours, scaled by tension (0 gives straight segments).
     */
    public static void buildSmoothPath(List<Point> points, Path out, float tension) {
        out.reset();
        int n = points.size();
        // An empty list leaves the path empty after the reset. A single point gives only a moveTo.
        if (n == 0) {
            return;
        }
        out.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 0; i < n - 1; i++) {
            // At the ends the missing neighbour is clamped to the end point itself, so the first
            // and last tangents still exist.
            Point p0 = points.get(Math.max(i - 1, 0));
            Point p1 = points.get(i);
            Point p2 = points.get(i + 1);
            Point p3 = points.get(Math.min(i + 2, n - 1));
            // Example with tension 0.2, p0 (0,0), p1 (10,0) and p2 (20,10): the first control
            // point is (10 + 20*0.2, 0 + 10*0.2), which is (14,2).
            out.cubicTo(p1.x + (p2.x - p0.x) * tension, p1.y + (p2.y - p0.y) * tension,
                    p2.x - (p3.x - p1.x) * tension, p2.y - (p3.y - p1.y) * tension,
                    p2.x, p2.y);
        }
    }

    /**
     * Colour of an air-quality index by the usual AQI bands.
     */
    public static int resolveColor(Resources res, int aqi) {
        // Each bound is inclusive, so 50 stays in the first band. Values above 300 all take the
        // last colour.
        if (aqi <= 50) return 0xFF79B05F;
        if (aqi <= 100) return 0xFFF4C22B;
        if (aqi <= 150) return 0xFFF29A2E;
        if (aqi <= 200) return 0xFFE8504F;
        if (aqi <= 300) return 0xFF9B4BAA;
        return 0xFF7E2530;
    }

    /**
     * Whether a city the user added by hand (not the located one) has this code.
     */
    public static boolean isSelected(String cityCode, List<WeatherTable> tables) {
        return isSelected(cityCode, false, tables);
    }

    public static boolean isSelected(String cityCode, boolean isLocation, List<WeatherTable> tables) {
        // A null code or a null list never matches.
        if (cityCode == null || tables == null) {
            return false;
        }
        for (WeatherTable table : tables) {
            // Null entries are skipped. The code must match exactly, and autoLocation must equal
            // isLocation.
            if (table != null && cityCode.equals(table.cityCode) && table.autoLocation == isLocation) {
                return true;
            }
        }
        return false;
    }
}
