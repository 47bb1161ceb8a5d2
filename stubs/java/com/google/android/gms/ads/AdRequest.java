// Stand-in for Google Mobile Ads (play-services-ads up to 19.x, com.google.android.gms.ads): the SDK
// can't be had here and needs Google's ad servers. Loads answer "no fill" unless a test calls
// MobileAds.setTestFill(true).
package com.google.android.gms.ads;

/**
 * An ad request, made with AdRequest.Builder.
 */
public final class AdRequest {
    /** Code passed to AdListener.onAdFailedToLoad when there is no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Builds an AdRequest. */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
