/*
 * Fixed build checks plus a conversion from dp to pixels.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

public class AppUtils {
    public static boolean isSiblingApp() {
        // Both comparisons use fixed literals that differ, so this always returns false.
        return "example.app.primary".equals("example.app.secondary") || "example.app.primary".equals("example.app.tertiary");
    }

    /** This build is the TechNews app (package it.obvatia.technews). */
    public static boolean isTechNews() {
        return true;
    }

    public static int dpToPx(float dp, Context ctx) {
        // Scales by the screen's horizontal dpi over 160 and rounds: with xdpi 320, 10 dp becomes
        // 2.0 × 10 = 20 px.
        return Math.round((ctx.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT) * dp);
    }
}
