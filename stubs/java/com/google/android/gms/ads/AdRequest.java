// Stand-in for Google Mobile Ads (play-services-ads up to 19.x, com.google.android.gms.ads): the SDK
// can't be had here and needs Google's ad servers. Loads answer "no fill" unless a test calls
// MobileAds.setTestFill(true).
package com.google.android.gms.ads;

/**
 * An ad request, made with AdRequest.Builder.
 */
public final class AdRequest {
    private AdRequest() {
    }

    /** Builds an AdRequest. */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
