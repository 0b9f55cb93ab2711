// Stand-in for the analytics event counter: a log line per event.
package analytics.event.tracker;

import android.util.Log;

public class EventCounter {
    public static void count(String event) {
        Log.d("EventCounter", event);
    }
}
