package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device values for the tracking URL macros [DOMAIN] and [BANDWIDTH].
 */
public class DeviceInfo {

    /**
     * The app's package name.
     */
    public static String getDomain(Context context) {
        return context.getPackageName();
    }

    /**
     * "wifi" or "cell" for the active connection, "unknown" for none or any other kind.
     */
    public static String getBandwidth(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network != null && network.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        } else if (network != null && network.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "cell";
        }
        return "unknown";
    }
}
