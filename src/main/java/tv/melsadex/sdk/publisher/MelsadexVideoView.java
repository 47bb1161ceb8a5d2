/*
 * A collapsible ad video view built on the animated native layout. Callers store the container and
 * video heights with the setters, then setExpanded applies them and keeps the screen on, while
 * setCollapsed hides the view. The restorable flag travels in the saved-state bundle and decides
 * whether the saved height is kept. Both touch-setup overrides have empty bodies.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import tv.melsadex.sdk.adContainer.layout.AnimatedNativeVideoLayout;
import unnamed.AdPlayer;
import unnamed.PlayerTouchHandler;

public class MelsadexVideoView extends AnimatedNativeVideoLayout {
    private AdPlayer adPlayer;
    private boolean restorable;

    public MelsadexVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MelsadexVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelsadexVideoView(Context context) {
        super(context);
    }

    @Override
    public void release() {
        // Without an assigned player this does nothing.
        if (this.adPlayer != null) {
            this.adPlayer.release();
        }
    }

    public int getContainerOptimalHeight() {
        return this.optimalHeight;
    }

    @Override
    public Float getRatio() {
        return super.getRatio();
    }

    @Override
    protected Bundle getSaveInstanteStateBundle() {
        Bundle bundle = super.getSaveInstanteStateBundle();
        // Stored under the same key onRestoreInstanceState reads, so the flag survives recreation
        // of the view.
        bundle.putBoolean("restorableView", this.restorable);
        // A non-restorable view must not restore its previous height
        if (!this.restorable) {
            bundle.remove("currentHeight");
        }
        return bundle;
    }

    @Override
    public FrameLayout getVideoContainer() {
        return super.getVideoContainer();
    }

    @Override
    public int getVideoContainerOptimalHeight() {
        return this.videoContainerOptimalHeight;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        if (state instanceof Bundle) {
            // A bundle without this key yields false, which makes the view non-restorable.
            this.restorable = ((Bundle) state).getBoolean("restorableView");
        }
    }

    @Override
    public void setCollapsed() {
        setVisibility(View.INVISIBLE);
        setKeepScreenOn(false);
        // The container shrinks to a height of 1 while the video container keeps its optimal
        // height.
        super.setHeight(1, this.videoContainerOptimalHeight);
    }

    public void setContainerOptimalHeight(int containerOptimalHeight) {
        // Set this and setVideoContainerOptimalHeight before setExpanded, which reads both values.
        this.optimalHeight = containerOptimalHeight;
    }

    /**
     * This is the counterpart of setCollapsed: the view is shown again, and the screen stays on
     * while the ad is expanded at its optimal heights.
     */
    @Override
    public void setExpanded() {
        setVisibility(View.VISIBLE);
        setKeepScreenOn(true);
        super.setHeight(this.optimalHeight, this.videoContainerOptimalHeight);
    }

    @Override
    public void setHeight(int height, int videoHeight) {
        super.setHeight(height, videoHeight);
    }

    /**
     * The empty body means the superclass version is never run here, so no touch listener is
     * attached through this call.
     */
    @Override
    public void setTouchListener(ViewGroup touchView, PlayerTouchHandler adPlayer) {
    }

    public void setVideoContainerOptimalHeight(int videoContainerHeight) {
        this.videoContainerOptimalHeight = videoContainerHeight;
    }

    public void setViewRestore(boolean restorable) {
        this.restorable = restorable;
    }

    @Override
    public void updateSize() {
        MelsadexLog.debug("MelsadexVideoView", "updateSize");
        super.updateSize();
    }

    @Override
    public void setUpTouchHandling() {
    }
}
