// Stand-in for Google Mobile Ads (play-services-ads up to 19.x, com.google.android.gms.ads): the SDK
// can't be had here and needs Google's ad servers. Loads answer "no fill" unless a test calls
// MobileAds.setTestFill(true).
package com.google.android.gms.ads;

/**
 * Ad callbacks; override the ones needed. With no fill, none is called.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
