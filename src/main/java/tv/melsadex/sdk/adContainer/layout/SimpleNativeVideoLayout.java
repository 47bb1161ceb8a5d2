/*
 * Non-animated video ad view that is shown immediately and fills its parent. One setup routine
 * inflates either the fullscreen or the full-size layout. In fullscreen the overlay controls are
 * added directly to this layout; otherwise they go into the video frame. The touch listener
 * methods do nothing, and release clears the flag that setup sets.
 */
package tv.melsadex.sdk.adContainer.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.melsadex.sdk.publisher.MelsadexLog;

import unnamed.ResourceUtils;
import unnamed.TouchListener;

public class SimpleNativeVideoLayout extends BaseNativeVideoLayout {
    /**
     * Set by setupHierarchy and cleared by release.
     */
    protected boolean viewHierarchySet = false;

    public SimpleNativeVideoLayout(Context context) {
        super(context);
    }

    private void setupHierarchy(boolean fullscreen) {
        viewHierarchySet = true;

        // setup container layout, only applied when the parent is a FrameLayout
        if (getParent() instanceof FrameLayout) {
            // Layout params are replaced only when the parent is already a FrameLayout at the time
            // of the call.
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (getParent() instanceof AbsListView) {
            new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            MelsadexLog.debug("SimpleNativeVideoLayout", "Setting default LayoutParams for Melsadex View, cloud be that the parent view is not supported");
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // setup visibility and initial height
        setVisibility(View.VISIBLE);
        // The view becomes visible at once, unlike the animated layouts, which start invisible.
        setKeepScreenOn(true);

        // inflate content view
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        if (fullscreen) {
            layoutInflater.inflate(ResourceUtils.getIdentifier(getContext(), "layout", "melsadex_nativevideolayout_inside_fullscreen"), this);
        } else {
            layoutInflater.inflate(ResourceUtils.getIdentifier(getContext(), "layout", "melsadex_nativevideolayout_inside_fullsize"), this);
        }

        // set internal views
        videoContainer = (FrameLayout) findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_VideoContainerFrameLayout"));
        mentionTextView = (TextView) findViewById(ResourceUtils.getIdentifier(getContext(), "id", "melsadex_MentionTextView"));
        // In fullscreen the controls are added over the whole layout; otherwise they go inside the
        // video frame.
        if (fullscreen) {
            setControlViews(this);
        } else {
            setControlViews(videoContainer);
        }
        requestLayout();
    }

    @Override
    public void setFullScreenViewHierarchy() {
        setupHierarchy(true);
    }

    @Override
    public void setViewHierarchy() {
        setupHierarchy(false);
    }

    @Override
    public void release() {
        super.release();
        viewHierarchySet = false;
    }

    /**
     * Touch events are not tracked for this layout, so there is no handler to create or release.
     */
    @Override
    public void setTouchListener(ViewGroup scrollable, final TouchListener listener) {
        // nothing to do in this implementation
    }

    @Override
    public void releaseTouchListener() {
        // nothing to do in this implementation
    }
}
