// Stand-in for the Facebook Android SDK 4.x app events (com.facebook.appevents): the SDK can't be
// had here and reports to Facebook's servers, so activation is only logged.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

/**
 * App activation events.
 */
public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
        Log.d("AppEventsLogger", "activateApp " + applicationId);
    }
}
