// Stand-in for the app's analytics helper (an analytics SDK wrapper not served here): events go to the log only.
package analytics;

import android.util.Log;

public class Analytics {
    private static final String TAG = "Analytics";

    public static void logEvent(String name) {
        Log.d(TAG, name);
    }

    public static void logEvent(String name, String key, String value) {
        Log.d(TAG, name + " " + key + "=" + value);
    }

    public static void logEventWithParam(String name, String key, String value) {
        logEvent(name, key, value);
    }

    public static void logSingleEvent(String name) {
        logEvent(name);
    }
}
