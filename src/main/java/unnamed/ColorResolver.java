package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * Resolves a colour resource to its ARGB value (white is -1).
 */
public class ColorResolver {
    public static int getColor(Context ctx, int colorRes) {
        return ContextCompat.getColor(ctx, colorRes);
    }
}
