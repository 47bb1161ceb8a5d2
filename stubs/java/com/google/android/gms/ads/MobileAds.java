// Stand-in for Google Mobile Ads (play-services-ads up to 19.x, com.google.android.gms.ads): the SDK
// can't be had here and needs Google's ad servers. Loads answer "no fill" unless a test calls
// MobileAds.setTestFill(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * SDK set-up. setTestFill is for tests only: app code never calls it.
 */
public class MobileAds {
    private static boolean testFill = false;

    public static void initialize(Context context, String applicationId) {
        Log.d("MobileAds", "initialize " + applicationId);
    }

    /**
     * With true, every later request succeeds with a placeholder ad; false (the default) answers
     * "no fill".
     */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    static boolean isTestFill() {
        return testFill;
    }

    /** Listener calls arrive on the main looper, as from the real SDK. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
