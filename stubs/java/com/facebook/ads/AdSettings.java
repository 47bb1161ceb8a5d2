// Stand-in for Facebook Audience Network 5.x (com.facebook.ads): the SDK can't be had here and
// needs Facebook's ad servers. Loads answer "no fill" unless a test calls AdSettings.setTestFill(true).
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Settings of the stand-in. setTestFill is for tests only: app code never calls it.
 */
public class AdSettings {
    private static boolean testFill = false;

    /**
     * With true, every later load succeeds with a placeholder ad; false (the default) answers
     * "no fill".
     */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    static boolean isTestFill() {
        return testFill;
    }

    /** Listener calls arrive on the main looper, as from the real network. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
