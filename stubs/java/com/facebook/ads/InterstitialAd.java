// Stand-in for Facebook Audience Network 5.x (com.facebook.ads): the SDK can't be had here and
// needs Facebook's ad servers. Loads answer "no fill" unless a test calls AdSettings.setTestFill(true).
package com.facebook.ads;

import android.content.Context;

/**
 * Full-screen ad: loadAd answers through the listener, show() displays a loaded ad once.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        AdSettings.post(new Runnable() {
            @Override
            public void run() {
                loaded = AdSettings.isTestFill();
                if (listener == null)
                    return;
                if (loaded)
                    listener.onAdLoaded(InterstitialAd.this);
                else
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
            }
        });
    }

    /**
     * Returns false when no ad is loaded.
     */
    public boolean show() {
        if (!loaded)
            return false;
        loaded = false;
        if (listener != null)
            listener.onInterstitialDisplayed(this);
        return true;
    }

    /** A destroyed ad no longer answers its listener. */
    public void destroy() {
        listener = null;
        loaded = false;
    }
}
