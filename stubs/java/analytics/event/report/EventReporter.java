// Stand-in for the analytics event reporter: a log line per event.
package analytics.event.report;

import android.util.Log;

public class EventReporter {
    public static void onEvent(String event, String label) {
        Log.d("EventReporter", event + " " + label);
    }
}
