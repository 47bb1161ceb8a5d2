// Stand-in for the crash-reporting bootstrap (Fabric-like): the service can't be had here and
// reports to outside servers, so starting it is only logged.
package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * Starts crash reporting.
 */
public class SdkBootstrap {

    public static void init(Context context, ReportingKit kit) {
        Log.d("SdkBootstrap", "crash reporting stand-in started with " + kit.getClass().getSimpleName());
    }
}
