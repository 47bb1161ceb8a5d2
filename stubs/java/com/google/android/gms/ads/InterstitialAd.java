// Stand-in for Google Mobile Ads (play-services-ads up to 19.x, com.google.android.gms.ads): the SDK
// can't be had here and needs Google's ad servers. Loads answer "no fill" unless a test calls
// MobileAds.setTestFill(true).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full-screen ad: loadAd tells the listener of a fill, show() displays it.
 */
public class InterstitialAd {
    private AdListener listener;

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
                if (MobileAds.isTestFill() && listener != null)
                    listener.onAdLoaded();
            }
        });
    }

    /**
     * A placeholder ad has nothing to display.
     */
    public void show() {
    }
}
