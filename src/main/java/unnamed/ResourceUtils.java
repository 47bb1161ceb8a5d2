package unnamed;

import android.content.Context;

/**
 * Looks the SDK's resources up by name in the hosting app's package, so the SDK needs no R class
 * of its own.
 */
public class ResourceUtils {

    /**
     * Example: ("id", "melsadex_ButtonMute") gives R.id.melsadex_ButtonMute of the app, or 0 when
     * there is no such resource.
     */
    public static int getIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
