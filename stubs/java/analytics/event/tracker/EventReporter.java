// Stand-in for the analytics event tracker: a log line per event.
package analytics.event.tracker;

import android.util.Log;

public class EventReporter {
    public static void report(String event, String value) {
        Log.d("EventReporter", event + " " + value);
    }
}
