package unnamed;

/**
 * Holds the views an ad is shown in and hears what they must change: the skip button became
 * available, or the fullscreen view has to close.
 */
public interface AdViewHolder {

    void onSkipAvailable();

    void onFullscreenClosed();
}
