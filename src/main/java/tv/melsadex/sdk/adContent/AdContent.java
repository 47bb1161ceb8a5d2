package tv.melsadex.sdk.adContent;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import tv.melsadex.sdk.adServer.adObject.AdObject;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

import unnamed.IAd;
import unnamed.AdPlayer;
import unnamed.AdViewHolder;
import unnamed.SdkInitializer;

/**
 * The type Ad content.
 */
public abstract class AdContent implements IAd {
    /**
     * The Context.
     */
    protected Context context;
    /**
     * The Ad player.
     */
    protected AdPlayer adPlayer;
    /**
     * The Position.
     */
    protected int position;
    /**
     * The Configuration.
     */
    protected MelsadexConfiguration configuration;


    /**
     * The Ad object.
     */
    protected AdObject adObject;

    /**
     * The Ad view holder.
     */
    protected AdViewHolder adViewHolder;

    /**
     * The Playback control.
     */
    protected PlaybackControl playbackControl;

    /**
     * Instantiates a new Ad content.
     *
     * @param context       the context
     * @param configuration the configuration
     */
    protected AdContent(Context context, MelsadexConfiguration configuration) {
        this.context = context;
        this.configuration = configuration;

        // Every subclass constructor reaches this call, so each new AdContent runs init() on the
        // instance obtained for this context, after both fields are set.
        SdkInitializer.getInstance(context).init();
    }

    /**
     * Sets position.
     *
     * @param position the position
     */
    public void setPosition(int position) {
        // Stored as given with no range check; negative values are accepted.
        this.position = position;
    }

    /**
     * This method is only required when you have set the playbackControl = AdContent.PlaybackControl.EXTERNAL
     *
     * @param playing the playing configuration
     */
    public abstract void setPlaying(boolean playing);

    /**
     * Binds the adContent to the given view.
     *
     * @param view the view
     */
    public void bindView(View view) {
    }

    /**
     * Binds the adContent to the given TextView.
     *
     * @param textView the text view
     */
    public void bindTextView(TextView textView, AdViewHolder adHolder) {
    }

    /**
     * Sets ad view holder.
     *
     * @param adHolder the ad holder
     */
    public void setAdViewHolder(AdViewHolder adHolder) {
        // Replaces any previous holder; passing null clears it.
        this.adViewHolder = adHolder;
    }


    /**
     * Sets ad object.
     *
     * @param adObject the ad object
     */
    public void setAdObject(AdObject adObject) {
        this.adObject = adObject;
    }

    /**
     * Unbinds the adContent from the given TextView.
     *
     * @param textView the text view
     */
    public void unbindTextView(TextView textView, AdViewHolder adHolder) {
    }

    /**
     * Gets ad object.
     *
     * @return the ad object
     */
    public AdObject getAdObject() {
        return adObject;
    }


    /**
     * Stops the ad.
     */
    public abstract void stopAd();


    /**
     * Starts the ad.
     */
    public abstract void startAd();

    /**
     * Whether the ad has started playing.
     */
    public abstract boolean isStarted();

    /**
     * Whether the ad is still bound to an earlier view, which reset() lets go.
     */
    public boolean needsReset() {
        return false;
    }

    /**
     * Lets go of the view the ad was bound to, so that it can be bound to another one.
     */
    public void reset() {
    }

    /**
     * Shows the ad in the given view, for ads that bindView does not place (interstitials).
     *
     * @param view the view
     */
    public void attachView(View view) {
    }

    /**
     * Ends the ad for good: playback stops and the ad leaves the registry.
     */
    public abstract void dispose();

    /**
     * Gets configuration.
     *
     * @return the configuration
     */
    public MelsadexConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Gets playback control.
     *
     * @return the playback control
     */
    public PlaybackControl getPlaybackControl() {
        // Never assigned in this class; returns null unless a subclass sets playbackControl.
        return playbackControl;
    }

    /**
     * Release resources of the IAd.
     */
    public void release() {
        // adPlayer is never assigned in this class, so this does nothing until a subclass sets it;
        // the other fields stay referenced after release.
        if (adPlayer != null) {
            adPlayer.release();
        }
    }

    /**
     * Defines the playback control: AUTOMATIC or EXTERNAL
     */
    public enum PlaybackControl {
        /**
         * Nothing in this class reads the value; only the setPlaying documentation ties behavior
         * to EXTERNAL.
         */
        EXTERNAL, AUTOMATIC
    }

    /**
     * The type Ad type.
     */
    public enum PlacementAdType {
        /**
         * Placement ad type banner placement ad type.
         */
        PlacementAdTypeBanner,
        /**
         * Placement ad type interstitial placement ad type.
         */
        PlacementAdTypeInterstitial,
        /**
         * Placement ad type tab placement ad type.
         */
        PlacementAdTypeTab,
        /**
         * Placement ad type native video placement ad type.
         */
        PlacementAdTypeNativeVideo;

        /**
         * Returns short labels instead of constant names, e.g. PlacementAdTypeNativeVideo gives
         * "NativeVideo", so valueOf(toString()) does not round-trip; use name() for that.
         */
        @Override
        public String toString() {
            String result;
            switch (this) {

                case PlacementAdTypeBanner:
                    result = "Banner";
                    break;
                case PlacementAdTypeInterstitial:
                    result = "Interstitial";
                    break;
                case PlacementAdTypeTab:
                    result = "Tab";
                    break;
                case PlacementAdTypeNativeVideo:
                    result = "NativeVideo";
                    break;
                // Unreachable with the four current constants; a constant added without a case
                // falls back to "unknown".
                default:
                    result = "unknown";
                    break;
            }
            return result;
        }
    }

    /**
     * The method is called on playing state
     */
    public void onAdEvent() {
    }

    /**
     * The method is called on pause state
     */
    public void onAdPaused() {
    }

    /**
     * The method is called on resumed state
     */
    public void onAdResumed() {
    }

    /**
     * The method is called on completed state
     */
    public void onAdCompleted() {
    }

    /**
     * The method is called on skipped state
     */
    public void onAdSkipped() {
    }

    /**
     * The method is called on error  state
     */
    public void onAdError() {
    }

    /**
     * The method is called in case of destroy state
     */
    public void onAdDestroyed() {
    }

    /**
     * The method is called when the fullscreen view of the ad has been created
     */
    public void onFullscreenCreated() {
    }

    /**
     * The method is called when the in-app browser opened by a click closes
     */
    public void onBrowserClosed() {
    }

}
