/*
 * Each static method writes one debug line to Android's log and keeps no state, so init need not
 * run before the other calls.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Local log of screens and events (tag "Analytics"); nothing is sent anywhere.
 */
public class Analytics {
    private static final String TAG = "Analytics";

    public static void init(Context ctx) {
        Log.d(TAG, "init " + ctx.getPackageName());
    }

    public static void trackScreen(Context ctx, String screen) {
        Log.d(TAG, "screen " + screen);
    }

    /**
     * The line names the context's class, such as the resuming activity, not a screen.
     */
    public static void trackResume(Context ctx) {
        Log.d(TAG, "resume " + ctx.getClass().getSimpleName());
    }

    public static void logEvent(Context ctx, String event) {
        Log.d(TAG, "event " + event);
    }
}
