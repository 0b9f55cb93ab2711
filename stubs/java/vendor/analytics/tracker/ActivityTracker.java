// Stand-in for the vendor activity tracker (analytics page tracking): log lines only.
package vendor.analytics.tracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class ActivityTracker {
    private static final String TAG = "ActivityTracker";

    public static void init(Context context, String channel) {
        Log.d(TAG, "init channel=" + channel);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "pause " + activity.getClass().getSimpleName());
    }
}
