package util;

import android.os.SystemClock;

/**
 * Click debounce: a second action within 500 ms of the last accepted one is throttled.
 */
public class ActionThrottle {
    private static final long INTERVAL = 500;
    /**
     * Starts one interval back, so the first action is never throttled.
     */
    private static long lastTime = -INTERVAL;

    /**
     * One clock for the whole process: all callers share the same window.
     */
    public static synchronized boolean isThrottled() {
        long now = SystemClock.elapsedRealtime();
        // A clock set back behind the last time throttles nothing.
        if (now >= lastTime && now - lastTime < INTERVAL) {
            return true;
        }
        lastTime = now;
        return false;
    }
}
