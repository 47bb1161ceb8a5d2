// Stand-in for Facebook Audience Network 5.x (com.facebook.ads): the SDK can't be had here and
// needs Facebook's ad servers. Loads answer "no fill" unless a test calls AdSettings.setTestFill(true).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Native ad whose texts the app lays out itself. The getters return null until an ad is loaded.
 */
public class NativeAd implements Ad {
    private NativeAdListener listener;
    private boolean loaded = false;

    public NativeAd(Context context, String placementId) {
    }

    /** A loaded placeholder ad, as handed out by NativeAdsManager after a fill. */
    static NativeAd loadedPlaceholder(Context context, String placementId) {
        NativeAd ad = new NativeAd(context, placementId);
        ad.loaded = true;
        return ad;
    }

    public void setAdListener(NativeAdListener listener) {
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
                    listener.onAdLoaded(NativeAd.this);
                else
                    listener.onError(NativeAd.this, AdError.NO_FILL);
            }
        });
    }

    public String getAdvertiserName() {
        return loaded ? "Test advertiser" : null;
    }

    public String getAdBodyText() {
        return loaded ? "Test ad body" : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Test social context" : null;
    }

    public boolean hasCallToAction() {
        return loaded;
    }

    public String getAdCallToAction() {
        return loaded ? "Learn more" : null;
    }

    public String getSponsoredTranslation() {
        return loaded ? "Sponsored" : null;
    }

    /**
     * Makes the views clickable for the ad; a placeholder ad has no click to report.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }

    public void unregisterView() {
    }

    /** A destroyed ad no longer answers its listener. */
    public void destroy() {
        listener = null;
        loaded = false;
    }
}
