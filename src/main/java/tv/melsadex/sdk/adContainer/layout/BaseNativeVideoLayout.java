/*
 * Base FrameLayout for a video ad view. It holds the video frame, the mention text and the overlay
 * controls (skip button or countdown text, mute button, progress bar), together with the video
 * aspect ratio and two computed heights. Subclasses inflate their hierarchy and then call
 * setControlViews; that must happen before reset, setSkipVisible or setControlVisibility, which
 * use the control fields directly. updateRatio supplies the ratio used by updateSize, which
 * checkSizeChange calls after a width change; setHeight writes heights into layout params. Window
 * attach and detach events go to the layout listener. On detach, a Bundle carries the current
 * height, frame height and ratio under the same keys that onRestoreInstanceState reads back.
 */
package tv.melsadex.sdk.adContainer.layout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.melsadex.sdk.adContainer.layout.view.MuteButton;
import tv.melsadex.sdk.adServer.adObject.AdContentData;
import tv.melsadex.sdk.publisher.MelsadexLog;

import unnamed.NativeVideoLayout;
import unnamed.ResourceUtils;
import unnamed.VideoSize;
import unnamed.ViewUtils;

/**
 * <p/>
 * The {@link BaseNativeVideoLayout} handle all feature to finally build the other layout
 * <p/>
 */
public abstract class BaseNativeVideoLayout extends FrameLayout implements NativeVideoLayout {

    /**
     * Receives attach, detach and, in subclasses, width-change callbacks; reset and release both
     * clear it.
     */
    protected NativeVideoLayout.Listener layoutListener;

    /**
     * Video width divided by height. It is boxed, and saved state stores it only when it is
     * non-null.
     */
    protected Float ratio;
    protected float density;
    /**
     * optimalHeight is the whole view including a visible mention; videoContainerOptimalHeight
     * covers the video frame alone.
     */
    protected int optimalHeight, videoContainerOptimalHeight;
    /**
     * Tracks window attachment, so setLayoutListener can report an already-attached view at once.
     */
    protected boolean attached;
    private ProgressBar progressBar;
    /**
     * Width seen by the last checkSizeChange; only a change in width leads to updateSize.
     */
    private int lastWidth, lastHeight;
    protected TextView mentionTextView;
    private MuteButton muteButton;
    private ImageButton skipButton;
    private TextView skipTextView;
    private View controlsContainer;
    protected FrameLayout videoContainer;

    public BaseNativeVideoLayout(Context context) {
        super(context);
        loadDensity();
    }

    public BaseNativeVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadDensity();
    }

    public BaseNativeVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDensity();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseNativeVideoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadDensity();
    }

    /**
     * To re-use layout, We need some cleaning of the object first like reference to temporary object and reseting some values
     */
    public void reset() {
        // setSkipVisible shows the countdown text but also shows the controls container, which is
        // then hidden again; reversing the two steps would leave the container visible.
        setSkipVisible(false);
        layoutListener = null;
        controlsContainer.setVisibility(View.INVISIBLE);
        muteButton.setVisibility(View.INVISIBLE);
        // A progress bar that was GONE stays GONE, so it is never revealed without an ad asking
        // for it.
        if (progressBar.getVisibility() != View.GONE) {
            progressBar.setVisibility(View.INVISIBLE);
        }
        progressBar.setProgress(0);
    }

    /**
     * Set the tee-ads view options: mute button, progress bar and mention
     */
    public void applyAdSettings(AdContentData adContentData) {
        if (muteButton != null) {
            // With sound on and no control, the mute button becomes GONE, and setControlVisibility
            // never shows it again. The other two modes only enable it and leave its visibility as
            // it is.
            switch (adContentData.getSoundMode()) {
                case NativeVideoSoundModeOnWithControl:
                    muteButton.setEnabled(true);
                    break;
                case NativeVideoSoundModeOnWithoutControl:
                    // No mute
                    muteButton.setVisibility(View.GONE);
                    muteButton.setEnabled(false);
                    break;
                case NativeVideoSoundModeOffWithControl:
                    muteButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        }
        // The progress bar is only ever shown here, never hidden.
        if (adContentData.isProgressBar() && progressBar != null)
            progressBar.setVisibility(View.VISIBLE);

        // A null mention makes the text GONE, so updateSize adds no height for it. An empty
        // mention uses the default string resource, and any other value is framed by markers:
        // "Sponsored" becomes "▼  Sponsored  ▼".
        if (adContentData.getMention() == null) {
            if (mentionTextView != null)
                mentionTextView.setVisibility(GONE);
        } else if (mentionTextView != null) {
            mentionTextView.setVisibility(VISIBLE);
            if (!adContentData.getMention().isEmpty())
                mentionTextView.setText("▼  " + adContentData.getMention() + "  ▼");
            else
                mentionTextView.setText(ResourceUtils.getIdentifier(getContext(), "string", "melsadex_default_mention"));
        }
    }

    /**
     * Must run before any updateSize, which divides by ratio.
     */
    public void updateRatio(VideoSize videoSize) {
        // Example: 1920 x 1080 gives 1.778. The fallback of 480/270 (also 1.778) applies to a
        // zero width or height, which gives 0, Infinity or NaN.
        ratio = (float) videoSize.getWidth() / (float) videoSize.getHeight();
        if (ratio == 0.0f || ratio.isNaN() || ratio.isInfinite())
            ratio = 480f / 270f;
    }

    /**
     * Handle the skip button visibility
     * Show the {@link ImageButton} if visible or {@link TextView} if not
     *
     * @param visible boolean
     */
    public void setSkipVisible(boolean visible) {
        // The controls container is shown in both cases, and exactly one of the skip button and
        // the countdown text is visible.
        controlsContainer.setVisibility(View.VISIBLE);
        if (visible) {
            log("NativeVideoLayout", "Show Skip button");
            skipButton.setVisibility(View.VISIBLE);
            skipTextView.setVisibility(View.GONE);
        } else {
            log("NativeVideoLayout", "Hide Skip button");
            skipButton.setVisibility(View.GONE);
            skipTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the listener and view references and removes the view from its parent; the control
     * fields are kept.
     */
    public void release() {
        layoutListener = null;
        videoContainer = null;
        mentionTextView = null;
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    protected void updateSize() {
        // Example: width 1080 with ratio 1.778 gives 607 after truncation, and a visible 40 px
        // mention raises optimalHeight to 647.
        optimalHeight = videoContainerOptimalHeight = (int) (getWidth() / ratio);
        if (mentionTextView != null && mentionTextView.getVisibility() != GONE)

            optimalHeight += ViewUtils.getViewHeight(mentionTextView);
    }

    protected void log(String tag, String message) {
        MelsadexLog.debug(tag, getClass().getName() + " " + message);
    }

    public void checkSizeChange() {
        /**
         * Handle the rotation and resize to update the tee-ads view
         */
        if (lastWidth != getWidth()) {
            // A change in height alone does not trigger a new size.
            lastWidth = getWidth();
            lastHeight = getHeight();
            updateSize();
        }
    }

    public ViewGroup.MarginLayoutParams getMarginLayoutParams() {
        // The cast requires the current layout params to support margins; others make it throw
        // ClassCastException.
        return (MarginLayoutParams) getLayoutParams();
    }

    public MuteButton getMuteButton() {
        return muteButton;
    }

    public int getOptimalHeight() {
        return optimalHeight;
    }

    protected int getOrientation() {
        // Returns one of the Configuration orientation constants.
        return getContext().getResources().getConfiguration().orientation;
    }

    public Float getRatio() {
        return ratio;
    }

    protected Bundle getSaveInstanteStateBundle() {
        Bundle instanceState = new Bundle();
        // FrameLayout's own state is nested under "instanceState" and unpacked again on restore.
        instanceState.putParcelable("instanceState", super.onSaveInstanceState());
        instanceState.putInt("currentHeight", getHeight());
        instanceState.putInt("videoContainerHeight", videoContainerOptimalHeight);
        if (ratio != null)
            instanceState.putFloat("ratio", ratio);

        return instanceState;
    }

    public ImageButton getSkipButton() {
        return skipButton;
    }

    public TextView getSkipTextView() {
        return skipTextView;
    }

    public FrameLayout getVideoContainer() {
        return videoContainer;
    }

    public int getVideoContainerOptimalHeight() {
        return videoContainerOptimalHeight;
    }

    public void loadDensity() {
        density = getContext().getResources().getDisplayMetrics().density;
    }

    public boolean isAttached() {
        return attached;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        log("NativeVideoLayout", "onAttachedToWindow");
        attached = true;
        // Nothing is reported when no listener is set yet; setLayoutListener handles that case
        // once a listener arrives.
        if (layoutListener != null) {
            layoutListener.onAttached(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        log("NativeVideoLayout", "onDetachedFromWindow");
        attached = false;
        if (layoutListener != null) {
            // The Bundle is built at detach time, so it holds the height the view had when it left
            // the window.
            layoutListener.onDetached(getSaveInstanteStateBundle());
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable savedInstanceState) {
        log("NativeVideoLayout", "onRestoreInstanceState");
        // Only a Bundle in this class's format is unpacked. The nested parent state is then handed
        // to FrameLayout, so its own restore still runs. setHeight needs layout params to exist
        // already.
        if (savedInstanceState instanceof Bundle) {
            Bundle bundle = (Bundle) savedInstanceState;
            int currentHeight = bundle.getInt("currentHeight");
            int videoContainerHeight = bundle.getInt("videoContainerHeight");
            ratio = bundle.getFloat("ratio");
            setHeight(currentHeight, videoContainerHeight);
            videoContainerOptimalHeight = videoContainerHeight;
            savedInstanceState = bundle.getParcelable("instanceState");
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The parent's state is still saved, nested inside the returned Bundle.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected Parcelable onSaveInstanceState() {
        log("NativeVideoLayout", "onSaveInstanceState");
        return getSaveInstanteStateBundle();
    }

    /**
     * All the views are inflated inside the given parent, these views are the overlay buttons
     *
     * @param parent {@link ViewGroup}
     */
    public void setControlViews(ViewGroup parent) {
        // Each control layout is inflated into parent only when its key id is missing. inflate
        // with a root returns that root, so skipView, btnMuteView and progressBarView all end up
        // as parent. Repeated calls find the existing views instead of adding duplicates.
        View skipView = parent;
        LayoutInflater layoutInfater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (parent.findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_ButtonSkipTextView")) == null) {
            // inflate skip view
            skipView = layoutInfater.inflate(ResourceUtils.getIdentifier(getContext(), "layout", "melsadex_skipcountdown"), parent);
        }
        controlsContainer = skipView.findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_ButtonSkipContainer"));
        skipButton = (ImageButton) skipView.findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_ButtonSkip"));
        skipTextView = (TextView) skipView.findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_ButtonSkipTextView"));

        // mute button
        View btnMuteView = skipView;
        if (skipView.findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_ButtonMute")) == null) {
            btnMuteView = layoutInfater.inflate(ResourceUtils.getIdentifier(getContext(), "layout", "melsadex_mutebutton"), parent);

        }
        muteButton = (MuteButton) btnMuteView.findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_ButtonMute"));

        // progress bar
        View progressBarView = btnMuteView;
        if (btnMuteView.findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_ProgressBar")) == null) {
            progressBarView = layoutInfater.inflate(ResourceUtils.getIdentifier(getContext(), "layout", "melsadex_progressbar"), parent);
        }
        progressBar = (ProgressBar) progressBarView.findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_ProgressBar"));
    }

    /**
     * The setter handle the VisibilityControl for all view, PLEASE note if visibility was set to GONE, we didn't touch anymore
     *
     * @param iControlVisibility int
     */
    public void setControlVisibility(int iControlVisibility) {
        log("NativeVideoLayout", "setControlVisibility : " + Integer.toString(iControlVisibility));
        // The controls are raised above children added earlier, such as the video, so they draw on
        // top.
        progressBar.bringToFront();
        muteButton.bringToFront();
        controlsContainer.bringToFront();

        if (controlsContainer.getVisibility() != GONE) {
            controlsContainer.setVisibility(iControlVisibility);
        }
        if (muteButton.getVisibility() != GONE) {
            muteButton.setVisibility(iControlVisibility);
        }
        if (progressBar.getVisibility() != GONE) {
            progressBar.setVisibility(iControlVisibility);
        }
    }

    /**
     * Taps on the ad (video, mention, margins) stop here instead of reaching the views behind it;
     * only the video container's own click listener turns them into ad clicks.
     */
    @Override
    public void setUpTouchHandling() {
        setClickable(true);
    }

    protected void setHeight(int iAdViewHeight, int iContainerHeight) {
        // Requires layout params to exist already. The frame is skipped when release has cleared
        // it.
        this.getLayoutParams().height = iAdViewHeight;
        if (videoContainer != null) {
            videoContainer.getLayoutParams().height = iContainerHeight;
        }
        requestLayout();
    }

    public void setLayoutListener(NativeVideoLayout.Listener layoutListener) {
        this.layoutListener = layoutListener;
        // A listener set after the view is attached still receives onAttached immediately.
        if (attached) {
            this.layoutListener.onAttached(this);
        }
    }

    protected void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
