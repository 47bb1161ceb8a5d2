package unnamed;

/**
 * Hears how an ad load ends: exactly one of these is called per load.
 */
public interface AdLoadListener {

    void onAdLoaded();

    void onAdFailed(AdErrorType errorType);
}
