/*
 * Finds the day of each of the 24 solar terms by solving for the instant the sun's apparent
 * longitude reaches the term's angle, then turning that instant into a China-standard-time day of
 * year. termsOf computes a year's 24 days once and caches them, and getTermDayOfYear and
 * findTermIndex read that array. solveLongitude refines a guess against apparentLongitude, with
 * deltaT giving the time offset the series needs.
 */
package com.solnevik.core.calendar.ganzhi.term;

import java.util.HashMap;

/**
 * The 24 solar terms of a Gregorian year, index 0 = 小寒 ... 23 = 冬至, computed from the sun's
 * apparent longitude (truncated VSOP87 series, nutation, aberration) and dated in China
 * standard time (UTC+8).
 */
public class SolarTermTable {

    /**
     * Each row is amplitude, phase in radians and frequency in radians per Julian millennium;
     * series sums amplitude times cos(phase + frequency × tau), and L0..L5 multiply tau to the
     * powers 0..5.
     */
    private static final double[][] L0 = {{175347046, 0, 0}, {3341656, 4.6692568, 6283.07585}, {34894, 4.6261, 12566.1517}, {3497, 2.7441, 5753.3849}, {3418, 2.8289, 3.5231}, {3136, 3.6277, 77713.7715}, {2676, 4.4181, 7860.4194}, {2343, 6.1352, 3930.2097}, {1324, 0.7425, 11506.7698}, {1273, 2.0371, 529.691}, {1199, 1.1096, 1577.3435}, {990, 5.233, 5884.927}, {902, 2.045, 26.298}, {857, 3.508, 398.149}, {780, 1.179, 5223.694}, {753, 2.533, 5507.553}, {505, 4.583, 18849.228}, {492, 4.205, 775.523}, {357, 2.92, 0.067}, {317, 5.849, 11790.629}, {284, 1.899, 796.298}, {271, 0.315, 10977.079}, {243, 0.345, 5486.778}, {206, 4.806, 2544.314}, {205, 1.869, 5573.143}, {202, 2.458, 6069.777}, {156, 0.833, 213.299}, {132, 3.411, 2942.463}, {126, 1.083, 20.775}, {115, 0.645, 0.98}, {103, 0.636, 4694.003}, {102, 0.976, 15720.839}, {102, 4.267, 7.114}, {99, 6.21, 2146.17}, {98, 0.68, 155.42}, {86, 5.98, 161000.69}, {85, 1.3, 6275.96}, {85, 3.67, 71430.7}, {80, 1.81, 17260.15}, {79, 3.04, 12036.46}, {75, 1.76, 5088.63}, {74, 3.5, 3154.69}, {74, 4.68, 801.82}, {70, 0.83, 9437.76}, {62, 3.98, 8827.39}, {61, 1.82, 7084.9}, {57, 2.78, 6286.6}, {56, 4.39, 14143.5}, {56, 3.47, 6279.55}, {52, 0.19, 12139.55}, {52, 1.33, 1748.02}, {51, 0.28, 5856.48}, {49, 0.49, 1194.45}, {41, 5.37, 8429.24}, {41, 2.4, 19651.05}, {39, 6.17, 10447.39}, {37, 6.04, 10213.29}, {37, 2.57, 1059.38}, {36, 1.71, 2352.87}, {36, 1.78, 6812.77}, {33, 0.59, 17789.85}, {30, 0.44, 83996.85}, {30, 2.74, 1349.87}, {25, 3.16, 4690.48}};
    private static final double[][] L1 = {{628331966747.0, 0, 0}, {206059, 2.678235, 6283.07585}, {4303, 2.6351, 12566.1517}, {425, 1.59, 3.523}, {119, 5.796, 26.298}, {109, 2.966, 1577.344}, {93, 2.59, 18849.23}, {72, 1.14, 529.69}, {68, 1.87, 398.15}, {67, 4.41, 5507.55}, {59, 2.89, 5223.69}, {56, 2.17, 155.42}, {45, 0.4, 796.3}, {36, 0.47, 775.52}, {29, 2.65, 7.11}, {21, 5.34, 0.98}, {19, 1.85, 5486.78}, {19, 4.97, 213.3}, {17, 2.99, 6275.96}, {16, 0.03, 2544.31}, {16, 1.43, 2146.17}, {15, 1.21, 10977.08}, {12, 2.83, 1748.02}, {12, 3.26, 5088.63}, {12, 5.27, 1194.45}, {12, 2.08, 4694}, {11, 0.77, 553.57}, {10, 1.3, 6286.6}, {10, 4.24, 1349.87}, {9, 2.7, 242.73}, {9, 5.64, 951.72}, {8, 5.3, 2352.87}, {6, 2.65, 9437.76}, {6, 4.67, 4690.48}};
    private static final double[][] L2 = {{52919, 0, 0}, {8720, 1.0721, 6283.0758}, {309, 0.867, 12566.152}, {27, 0.05, 3.52}, {16, 5.19, 26.3}, {16, 3.68, 155.42}, {10, 0.76, 18849.23}, {9, 2.06, 77713.77}, {7, 0.83, 775.52}, {5, 4.66, 1577.34}, {4, 1.03, 7.11}, {4, 3.44, 5573.14}, {3, 5.14, 796.3}, {3, 6.05, 5507.55}, {3, 1.19, 242.73}, {3, 6.12, 529.69}, {3, 0.31, 398.15}, {3, 2.28, 553.57}, {2, 4.38, 5223.69}, {2, 3.75, 0.98}};
    private static final double[][] L3 = {{289, 5.844, 6283.076}, {35, 0, 0}, {17, 5.49, 12566.15}, {3, 5.2, 155.42}, {1, 4.72, 3.52}, {1, 5.3, 18849.23}, {1, 5.97, 242.73}};
    private static final double[][] L4 = {{114, 3.142, 0}, {8, 4.13, 6283.08}, {1, 3.84, 12566.15}};
    private static final double[][] L5 = {{1, 3.14, 0}};

    /**
     * Year to its 24 term days, used only under its own lock and never emptied, so each year is
     * computed once; callers get the cached array itself, so none may change it.
     */
    private static final HashMap<Integer, int[]> cache = new HashMap<>();

    /**
     * Zero-based day of year (in China standard time) of the term termIndex of the year.
     */
    public static int getTermDayOfYear(int year, int termIndex) {
        return termsOf(year)[termIndex];
    }

    /**
     * Index of the term falling on the day, or else the next term of the year; -1 after the last
     * one (冬至).
     */
    public static int findTermIndex(int year, int zeroBasedDayOfYear) {
        int[] days = termsOf(year);
        for (int i = 0; i < days.length; i++) {
            // Term days rise through the year, so the first not before the day wins; e.g. with 大寒
            // on day 19 and 立春 on day 34, days 20..34 give 2.
            if (days[i] >= zeroBasedDayOfYear) {
                return i;
            }
        }
        return -1;
    }

    private static int[] termsOf(int year) {
        synchronized (cache) {
            int[] days = cache.get(year);
            if (days == null) {
                days = new int[24];
                long newYear = julianDayNumber(year, 1, 1);
                for (int i = 0; i < 24; i++) {
                    // 小寒 sits at 285°, each following term 15° further.
                    double jd = solveLongitude((285 + 15 * i) % 360, newYear + 4.5 + i * 15.22);
                    // Adding 0.5 moves the day boundary from noon to midnight and 8/24 shifts to
                    // UTC+8; e.g. 2024 starts at day number 2460311, and jd 2460316.1 gives
                    // floor(2460316.93), day 5, which is 6 January.
                    days[i] = (int) (Math.floor(jd + 0.5 + 8 / 24.0) - newYear);
                }
                cache.put(year, days);
            }
            return days;
        }
    }

    /**
     * Julian day number of a Gregorian date.
     */
    public static long julianDayNumber(int y, int m, int d) {
        // The year is shifted to start in March; e.g. 2000-01-01 gives a = 1, yy = 6799, mm = 10
        // and 1 + 306 + 2481635 + 1699 - 67 + 16 - 32045 = 2451545.
        int a = (14 - m) / 12;
        long yy = y + 4800 - a;
        int mm = m + 12 * a - 3;
        return d + (153 * mm + 2) / 5 + 365 * yy + yy / 4 - yy / 100 + yy / 400 - 32045;
    }

    /**
     * Universal-time Julian date at which the sun's apparent longitude reaches degrees.
     */
    private static double solveLongitude(double degrees, double jd) {
        // At most 20 rounds; each turns the remaining angle into days at 360° per 365.2422 days
        // and stops once it is under 1e-7°.
        for (int i = 0; i < 20; i++) {
            // The series runs on dynamical time, so ΔT in seconds, for the decimal year counted
            // from 2000-01-01 noon, is added as days.
            double jde = jd + deltaT(2000 + (jd - 2451545) / 365.25) / 86400;
            double diff = degrees - apparentLongitude(jde);
            // Wraps the difference into -180..180 so a target just past 0° is reached forward:
            // target 0 and longitude 359.9 give -359.9 + 540 = 180.1, then 0.1; adding 540 keeps
            // the operand positive for Java's %.
            diff = ((diff + 540) % 360) - 180;
            jd += diff * 365.2422 / 360;
            if (Math.abs(diff) < 1e-7) {
                break;
            }
        }
        return jd;
    }

    private static double series(double[][] terms, double tau) {
        double sum = 0;
        for (double[] t : terms) {
            sum += t[0] * Math.cos(t[1] + t[2] * tau);
        }
        return sum;
    }

    private static double apparentLongitude(double jde) {
        double tau = (jde - 2451545.0) / 365250;
        double t = tau * 10;
        // Horner form of L0 + L1·tau + … + L5·tau^5, scaled by 1e-8 to radians.
        double l = (series(L0, tau) + tau * (series(L1, tau) + tau * (series(L2, tau) + tau * (series(L3, tau)
                + tau * (series(L4, tau) + tau * series(L5, tau)))))) / 1e8;
        // The series gives the earth's longitude about the sun; adding 180° gives the sun's
        // longitude seen from the earth.
        double sun = Math.toDegrees(l) + 180 - 0.09033 / 3600;
        double node = Math.toRadians(125.04452 - 1934.136261 * t);
        double sunMean = Math.toRadians(280.4665 + 36000.7698 * t);
        double moonMean = Math.toRadians(218.3165 + 481267.8813 * t);
        double nutation = (-17.20 * Math.sin(node) - 1.32 * Math.sin(2 * sunMean) - 0.23 * Math.sin(2 * moonMean)
                + 0.21 * Math.sin(2 * node)) / 3600;
        double anomaly = Math.toRadians(357.52911 + 35999.05029 * t);
        // Earth–sun distance from the mean anomaly, which scales the aberration term.
        double distance = 1.000140 - 0.016708 * Math.cos(anomaly) - 0.000139 * Math.cos(2 * anomaly);
        double lon = (sun + nutation - 20.4898 / 3600 / distance) % 360;
        // Java's % leaves a negative longitude negative, so it is lifted into 0..360.
        return lon < 0 ? lon + 360 : lon;
    }

    /**
     * TT - UT in seconds (Espenak and Meeus polynomials).
     */
    private static double deltaT(double y) {
        // y is a decimal year; each range has its own polynomial, and every year from 2050 on uses
        // the last one.
        double t;
        if (y < 1920) {
            t = y - 1900;
            return -2.79 + 1.494119 * t - 0.0598939 * t * t + 0.0061966 * t * t * t - 0.000197 * t * t * t * t;
        }
        if (y < 1941) {
            t = y - 1920;
            return 21.20 + 0.84493 * t - 0.076100 * t * t + 0.0020936 * t * t * t;
        }
        if (y < 1961) {
            t = y - 1950;
            return 29.07 + 0.407 * t - t * t / 233 + t * t * t / 2547;
        }
        if (y < 1986) {
            t = y - 1975;
            return 45.45 + 1.067 * t - t * t / 260 - t * t * t / 718;
        }
        if (y < 2005) {
            t = y - 2000;
            return 63.86 + 0.3345 * t - 0.060374 * t * t + 0.0017275 * t * t * t + 0.000651814 * t * t * t * t
                    + 0.00002373599 * t * t * t * t * t;
        }
        if (y < 2050) {
            t = y - 2000;
            return 62.92 + 0.32217 * t + 0.005589 * t * t;
        }
        double u = (y - 1820) / 100;
        return -20 + 32 * u * u - 0.5628 * (2150 - y);
    }
}
