/*
 * Extends ExoPlayer's video surface view with a surface-created flag that callers set and read;
 * the view itself never changes it.
 */
package tv.melsadex.sdk.adContainer.player;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer.VideoSurfaceView;

public class MelsadexSurfaceView extends VideoSurfaceView {

    /**
     * Starts false until a caller sets it.
     */
    private boolean surfaceCreated = false;

    public MelsadexSurfaceView(Context context) {
        super(context);
    }

    public MelsadexSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public boolean getSurfaceCreated() {
        return surfaceCreated;
    }

    public void setSurfaceCreated(boolean created) {
        surfaceCreated = created;
    }
}
