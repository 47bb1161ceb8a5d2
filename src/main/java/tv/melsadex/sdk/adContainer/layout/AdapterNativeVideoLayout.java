/*
 * Sizes a video ad view that sits inside an adapter-driven container, and reuses the expand and
 * collapse animations it inherits. attachTo must run before updateSize, because it stores the
 * container. The container's width sets the height, and its on-screen visible rectangle caps it.
 * attachTo also looks up the video frame and the mention text, and builds the overlay controls
 * inside the frame. The first setTouchListener call creates a touch handler; later calls only swap
 * its listener, and releaseTouchListener hands off to that handler.
 */
package tv.melsadex.sdk.adContainer.layout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.melsadex.sdk.publisher.MelsadexLog;

import unnamed.ResourceUtils;
import unnamed.TouchHandler;
import unnamed.TouchListener;
import unnamed.ViewUtils;

/**
 * <p/>
 * Layout used inside an adapter based container.
 * Its height is capped relative to the visible area of the container.
 * <p/>
 */
public class AdapterNativeVideoLayout extends AnimatedNativeVideoLayout {

    /**
     * Container passed to attachTo. Its width and visible area both feed updateSize, so it must be
     * set before any size is computed.
     */
    protected ViewGroup container;
    /**
     * Last configuration orientation seen by checkSizeChange.
     */
    protected int orientation;
    /**
     * Divisor applied to the container's visible height to get the cap: with 1.2, a visible area
     * 600 px tall caps the view at 500 px.
     */
    protected double heightRatio = 1.2;
    /**
     * Created on the first setTouchListener call and reused afterwards.
     */
    protected TouchHandler touchHandler;

    public AdapterNativeVideoLayout(Context context) {
        super(context);
    }

    public AdapterNativeVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterNativeVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdapterNativeVideoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // Prepare the view
    @Override
    public void reset() {
        super.reset();
        // After super.reset, any pending animation loses its listener before it is cleared, so no
        // listener stays on it, including the collapse-on-end one the parent just installed.
        if (getAnimation() != null) {
            getAnimation().setAnimationListener(null);
            clearAnimation();
        }
    }

    // Attach the view
    public void attachTo(ViewGroup container) {
        // The density is read again from the current display metrics before the view is used.
        super.loadDensity();
        this.container = container;

        setVisibility(VISIBLE);
        setKeepScreenOn(true);

        // The frame and the mention are looked up among views already inside this layout rather
        // than inflated here, so the hierarchy must already hold these ids; setControlViews needs
        // a non-null frame.
        videoContainer = (FrameLayout) findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_VideoContainerFrameLayout"));
        mentionTextView = (TextView) findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_MentionTextView"));
        setControlViews(videoContainer);
        requestLayout();
    }

    @Override
    public void release() {
        // Unlike the parent release, this only drops the listener and view references; the view is
        // not removed from its parent and viewInflated is not reset.
        layoutListener = null;
        videoContainer = null;
        mentionTextView = null;
    }

    @Override
    public void updateSize() {
        // Height follows the width and the aspect ratio, e.g. ratio 1.778 and width 1920 give
        // 1080, plus the mention height if it is shown.
        optimalHeight = videoContainerOptimalHeight = (int) (container.getWidth() / ratio);
        if (mentionTextView != null && mentionTextView.getVisibility() != GONE)
            optimalHeight += ViewUtils.getViewHeight(mentionTextView);

        // Example: width 1080 with ratio 1.778 gives 607, but a visible rectangle 480 px tall
        // allows only 480 / 1.2 = 400. optimalHeight becomes 400, and a visible 40 px mention
        // leaves 360 for the video frame.
        Rect scrollBounds = new Rect();
        container.getGlobalVisibleRect(scrollBounds);

        if (optimalHeight > (scrollBounds.height() / heightRatio)) {
            optimalHeight = videoContainerOptimalHeight = ((int) (scrollBounds.height() / heightRatio));
            if (mentionTextView != null && mentionTextView.getVisibility() != GONE)
                videoContainerOptimalHeight -= ViewUtils.getViewHeight(mentionTextView);
        }

        MelsadexLog.debug("AdapterNativeVideoLay", "updatedSize : mOptimalHeight:" + Integer.toString(optimalHeight) +
                " mVideoContainerOptimalHeight:" + Integer.toString(videoContainerOptimalHeight) +
                " height : " + Integer.toString(getHeight()));
    }

    @Override
    public void checkSizeChange() {
        // The parent recomputes the size only when the width has changed since its last check.
        super.checkSizeChange();
        // keep track of the orientation
        if (orientation != getOrientation())
            orientation = getOrientation();
    }

    @Override
    public void releaseTouchListener() {
        if (touchHandler != null)
            touchHandler.release();
    }

    @Override
    public void setTouchListener(ViewGroup scrollable, TouchListener touchWatcher) {
        // The scrollable argument is used only when the handler is first created; later calls keep
        // the original one.
        if (touchHandler != null) {
            touchHandler.setListener(touchWatcher);
        } else {
            touchHandler = new TouchHandler(scrollable, touchWatcher);
        }
    }
}
