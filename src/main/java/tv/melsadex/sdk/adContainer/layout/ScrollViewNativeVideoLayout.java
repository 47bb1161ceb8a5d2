/*
 * Places a video ad view inside or above a scrolling area and caps its height to the scroll view's
 * visible area. attachTo either wraps a ScrollView's content in a new vertical LinearLayout with
 * this view placed first, or appends this view to another container and remembers the separate
 * scroll view given. updateSize depends on that scroll view, so attachTo must come first. A touch
 * handler is created once on the first setTouchListener call and refreshed on every size change
 * after that.
 */
package tv.melsadex.sdk.adContainer.layout;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import tv.melsadex.sdk.publisher.MelsadexLog;

import unnamed.TouchHandler;
import unnamed.TouchListener;
import unnamed.ViewUtils;

/**
 * <p/>
 * Layout used inside a {@link ScrollView}.
 * Its height is capped relative to the visible area of the scroll view.
 * <p/>
 */
public class ScrollViewNativeVideoLayout extends AnimatedNativeVideoLayout {

    /**
     * The scroll view whose visible rectangle caps the height; null until attachTo.
     */
    protected ScrollView scrollView;
    protected int orientation;
    protected TouchHandler touchHandler;
    /**
     * Divisor for the cap: a visible area 900 px tall allows 750 px.
     */
    protected double heightRatio = 1.2;

    public ScrollViewNativeVideoLayout(Context context) {
        super(context);
    }

    @Override
    public void reset() {
        // Installs the same collapse-on-end listener as the parent's reset, replacing it before
        // the animation is cleared.
        super.reset();
        if (getAnimation() != null) {
            getAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setCollapsed();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            clearAnimation();
        }
    }

    // Attach the view
    public void attachTo(ViewGroup container, ScrollView scrollView) {
        super.loadDensity();
        // A ScrollView hosts a single direct child, so this view and the existing content are
        // moved into one vertical LinearLayout, with the ad above the content.
        if (container instanceof ScrollView) {
            //We need to add a LinearLayout inside the container.
            LinearLayout llContainer = new LinearLayout(container.getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            llContainer.setLayoutParams(layoutParams);
            llContainer.setOrientation(LinearLayout.VERTICAL);

            //add the view and contents
            llContainer.addView(this);
            for (int idx = 0; idx < container.getChildCount(); idx++) {
                View child = container.getChildAt(idx);
                container.removeView(child);
                llContainer.addView(child);
            }

            // Leaves the new wrapper as the scroll view's only child.
            container.removeAllViews();
            container.addView(llContainer);

            this.scrollView = (ScrollView) container;
        } else {
            // Otherwise the container is set to full width and content height, and the ad is
            // appended as its last child.
            container.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            container.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            container.addView(this);
            container.requestLayout();
            this.scrollView = scrollView;
        }
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public void updateSize() {
        // Example: width 1080 with ratio 1.333 gives 810, which exceeds 900 / 1.2 = 750. Both
        // heights are capped at 750, and a visible 50 px mention leaves 700 for the frame.
        optimalHeight = videoContainerOptimalHeight = (int) (getWidth() / ratio);
        if (mentionTextView != null && mentionTextView.getVisibility() != View.GONE)
            optimalHeight += ViewUtils.getViewHeight(mentionTextView);

        Rect scrollBounds = new Rect();
        // The global visible rectangle covers only the part of the scroll view currently on
        // screen.
        scrollView.getGlobalVisibleRect(scrollBounds);

        if (optimalHeight > (scrollBounds.height() / heightRatio)) {
            optimalHeight = videoContainerOptimalHeight = ((int) (scrollBounds.height() / heightRatio));
            if (mentionTextView != null && mentionTextView.getVisibility() != View.GONE)
                videoContainerOptimalHeight -= ViewUtils.getViewHeight(mentionTextView);
        }

        MelsadexLog.debug("ScrollViewNativVideoLay", "updatedSize : mOptimalHeight:" + Integer.toString(optimalHeight) +
                " mVideoContainerOptimalHeight:" + Integer.toString(videoContainerOptimalHeight) +
                " height : " + Integer.toString(getHeight()));
    }

    @Override
    public void checkSizeChange() {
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
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent's width check and listener callback run first. The touch handler is refreshed
        // on every size change, including height-only ones.
        super.onSizeChanged(w, h, oldw, oldh);
        if (touchHandler != null)
            touchHandler.refresh();
    }

    @Override
    public void setTouchListener(ViewGroup scrollable, TouchListener touchWatcher) {
        // The scrollable argument only matters on the first call, when the handler is created.
        if (touchHandler != null) {
            touchHandler.setListener(touchWatcher);
        } else {
            touchHandler = new TouchHandler(scrollable, touchWatcher);
        }
    }
}
