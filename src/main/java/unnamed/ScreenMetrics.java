package unnamed;

import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The screen's pixel size, used to choose the media file that fits it best.
 */
public class ScreenMetrics {

    /** MIME types the platform's MediaPlayer plays. */
    private static final List<String> PLAYABLE_TYPES = Arrays.asList("video/mp4", "video/3gpp", "video/webm");

    private final long screenArea;

    public ScreenMetrics(DisplayMetrics metrics) {
        screenArea = (long) metrics.widthPixels * metrics.heightPixels;
    }

    /**
     * The playable file whose pixel area is nearest the screen's; the first such file on a tie.
     * Null when no file has a playable type.
     */
    public <T extends MediaFile> T pick(List<T> files) {
        T best = null;
        long bestDistance = Long.MAX_VALUE;
        for (T file : files) {
            long distance = Math.abs((long) file.width * file.height - screenArea);
            if (file.type != null && PLAYABLE_TYPES.contains(file.type.trim().toLowerCase(Locale.US))
                    && distance < bestDistance) {
                best = file;
                bestDistance = distance;
            }
        }
        return best;
    }
}
