package unnamed;

/**
 * Hears a VideoPlayer's playback events. All are called on the main thread.
 */
public interface PlayerListener {

    /** The media is prepared and can start. */
    void onAdLoaded();

    /** Playback position in milliseconds, a few times a second while playing. */
    void onProgress(long positionMillis);

    void onPlaybackError(Exception exception);

    void onAdPaused();

    void onAdResumed();

    void onAdCompleted();

    void onAdSkipped();

    void onAdClicked();

    /** The ad was closed and its player let go. */
    void onAdClosed();
}
