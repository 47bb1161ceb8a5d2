// Stand-in for Google Mobile Ads (play-services-ads up to 19.x, com.google.android.gms.ads): the SDK
// can't be had here and needs Google's ad servers. Loads answer "no fill" unless a test calls
// MobileAds.setTestFill(true).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full-screen ad: loadAd answers through the listener, show() displays a loaded ad once.
 */
public class InterstitialAd {
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                loaded = MobileAds.isTestFill();
                if (listener == null)
                    return;
                if (loaded)
                    listener.onAdLoaded();
                else
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Does nothing when no ad is loaded.
     */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        if (listener != null)
            listener.onAdOpened();
    }
}
