/*
 * Adds expand and collapse height animations and the inline or fullscreen view inflation on top of
 * the base video ad layout. setViewHierarchy inflates the inline layout hidden and marks it
 * inflated. updateSize derives optimalHeight from this view's width and the ratio. animateExpand
 * grows the layout height from 0 to optimalHeight over one second, and animateCollapse shrinks it
 * back. setCollapsed and setExpanded pin the final heights. onSizeChanged reports width changes to
 * the layout listener, so its owner can recompute the size.
 */
package tv.melsadex.sdk.adContainer.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.melsadex.sdk.publisher.MelsadexLog;

import unnamed.ResourceUtils;
import unnamed.ViewUtils;

/**
 * <p/>
 * This is an abstract class who handle an animation to expand and collapse the {@link AnimatedNativeVideoLayout}
 * <p/>
 */
public abstract class AnimatedNativeVideoLayout extends BaseNativeVideoLayout {

    /**
     * Width last reported to the listener. It starts at 0, so the first nonzero width is reported.
     */
    private int lastWidth;
    /**
     * Set by setViewHierarchy and cleared by release; setFullScreenViewHierarchy leaves it
     * unchanged.
     */
    protected boolean viewInflated = false;

    public AnimatedNativeVideoLayout(Context context) {
        super(context);
    }

    public AnimatedNativeVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedNativeVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AnimatedNativeVideoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void reset() {
        super.reset();
        // A running animation gets a listener that calls setCollapsed when it ends, replacing
        // whatever listener the caller gave it, and is then cleared.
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

    // Animate the height up to the optimal height
    public void animateExpand(final Animation.AnimationListener listener) {
        setVisibility(VISIBLE);
        final boolean adapterLayout;
        // For the adapter subclass, the video frame starts invisible; the animation shows it only
        // once the height is above zero. Other subclasses show it straight away.
        if (this instanceof AdapterNativeVideoLayout) {
            adapterLayout = true;
            videoContainer.setVisibility(View.INVISIBLE);
        } else {
            videoContainer.setVisibility(View.VISIBLE);
            adapterLayout = false;
        }
        // The mention is made visible through an id lookup, not through the mentionTextView field.
        findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_MentionTextView")).setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Height is the current interpolated fraction of optimalHeight: with optimalHeight
                // 400, an interpolated time of 0.25 gives 100 px.
                getLayoutParams().height = (int) (optimalHeight * interpolatedTime);
                if (adapterLayout) {
                    if (getLayoutParams().height > 0) {
                        if(!videoContainer.isShown()) {
                            videoContainer.setVisibility(VISIBLE);
                        }
                        requestLayout();
                    }
                } else {
                    requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the animation framework that this animation changes the
                // view's bounds.
                return true;
            }
        };

        // The same one-second value is returned separately by getAnimationDuration, so the two
        // must be changed together.
        animation.setDuration(1000L);
        animation.setAnimationListener(listener);

        startAnimation(animation);
    }

    @Override
    public void release() {
        super.release();
        viewInflated = false;
    }

    // Animate the height down from the optimal height
    public void animateCollapse(final Animation.AnimationListener listener) {
        // Overlay controls are hidden before shrinking starts; GONE controls stay GONE.
        setControlVisibility(View.INVISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the height is not written; the frame is hidden instead, and
                // the height keeps the previous frame's value until setCollapsed or another caller
                // sets it.
                if (interpolatedTime == 1f) {
                    videoContainer.setVisibility(View.INVISIBLE);
                } else {
                    // Example: optimalHeight 400 at interpolated time 0.25 gives 400 - 100 = 300
                    // px.
                    getLayoutParams().height = optimalHeight - (int) (optimalHeight * interpolatedTime);
                    requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(1000L);
        animation.setAnimationListener(listener);

        startAnimation(animation);
    }

    @Override
    public void updateSize() {
        // Uses this view's own width. ratio must already be set, by updateRatio, setRatio or
        // restored state, because it is unboxed here.
        optimalHeight = videoContainerOptimalHeight = (int) (getWidth() / ratio);
        if (mentionTextView != null && mentionTextView.getVisibility() != View.GONE)
            optimalHeight += ViewUtils.getViewHeight(mentionTextView);
        MelsadexLog.debug("AnimatedNativeVideoLay", "updatedSize : mOptimalHeight:" + Integer.toString(optimalHeight) +
                " mVideoContainerOptimalHeight:" + Integer.toString(videoContainerOptimalHeight) +
                " height : " + Integer.toString(getHeight()));
    }

    public boolean isSizeValid() {
        // Valid when the whole height is positive and the frame height is not negative. A mention
        // taller than a capped height can push the frame below zero: a 30 px cap minus a 40 px
        // mention gives -10, which is invalid.
        return !(videoContainerOptimalHeight < 0 || optimalHeight <= 0);
    }

    public boolean isViewInflated() {
        return viewInflated;
    }

    public int getAnimationDuration() {
        return 1000;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        /**
         * Handle the rotation and resize to update the tee-ads view
         */
        if (lastWidth != getWidth()) {
            // Only width changes notify the listener, so the per-frame height changes made by the
            // animations do not trigger it.
            lastWidth = getWidth();
            if (layoutListener != null) {
                layoutListener.onWidthChanged();
            }
        }
    }

    public void setCollapsed() {
        setVisibility(INVISIBLE);
        setKeepScreenOn(false);
        // The view collapses to 1 px, while the video frame keeps its computed height.
        super.setHeight(1, videoContainerOptimalHeight);
    }

    public void setExpanded() {
        setVisibility(VISIBLE);
        setKeepScreenOn(true);
        // Only the adapter variant hides its frame during expansion, so only it needs the frame
        // shown again here.
        if (this instanceof AdapterNativeVideoLayout) {
            videoContainer.setVisibility(VISIBLE);
        }
        super.setHeight(optimalHeight, videoContainerOptimalHeight);
    }

    /**
     * SET FOR FULL SCREEN
     */
    @Override
    public void setFullScreenViewHierarchy() {
        // Fullscreen fills a FrameLayout parent. This path neither fills mentionTextView nor sets
        // viewInflated.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        setVisibility(View.VISIBLE);
        setKeepScreenOn(true);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(ResourceUtils.getIdentifier(getContext(), "layout", "melsadex_nativevideolayout_inside_fullscreen"), this);
        videoContainer = (FrameLayout) findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_VideoContainerFrameLayout"));
        FrameLayout.LayoutParams videoParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The video frame takes its content height and is centred inside the full-screen view.
        videoParams.gravity = Gravity.CENTER;
        videoContainer.setLayoutParams(videoParams);
        setControlViews(videoContainer);
        requestLayout();
    }

    /**
     * SET FOR ALL
     */
    @Override
    public void setViewHierarchy() {
        // setup visibility and initial height
        setVisibility(INVISIBLE);
        // The view stays invisible until animateExpand or setExpanded shows it.
        setKeepScreenOn(true);

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // inflate content view
        View view = layoutInflater.inflate(ResourceUtils.getIdentifier(getContext(), "layout", "melsadex_nativevideolayout_inside"), this);
        // inflate with a non-null root attaches to and returns that root, so view is this layout
        // itself.
        videoContainer = (FrameLayout) view.findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_VideoContainerFrameLayout"));
        mentionTextView = (TextView) view.findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_MentionTextView"));
        setControlViews(videoContainer);
        requestLayout();
        viewInflated = true;
    }
}
