package unnamed;

/**
 * Why an ad failed to load.
 */
public enum AdErrorType {
    /** The creative could not be used: VAST errors, no media file, media file unreachable. */
    AdFailsToLoad,
    /** No network for the VAST document. */
    NetworkError,
    /** The ad is of a type this SDK does not handle. */
    InternalError,
    /** The ad server's answer holds no ad or no ad type. */
    AdServerBadResponse
}
