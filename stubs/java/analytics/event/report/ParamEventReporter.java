// Stand-in for the analytics event reporter with one parameter: a log line per event.
package analytics.event.report;

import android.util.Log;

public class ParamEventReporter {
    public static void onEvent(String event, String key, String value) {
        Log.d("ParamEventReporter", event + " " + key + "=" + value);
    }
}
