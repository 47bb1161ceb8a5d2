// Stand-in for ExoPlayer 1.x's VideoSurfaceView (com.google.android.exoplayer): the class was
// removed later in the 1.x line and that library can't be had here. A plain SurfaceView.
package com.google.android.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Surface that video is drawn on.
 */
public class VideoSurfaceView extends SurfaceView {

    public VideoSurfaceView(Context context) {
        super(context);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
