// Stand-in for Facebook Audience Network 5.x (com.facebook.ads): the SDK can't be had here and
// needs Facebook's ad servers. Loads answer "no fill" unless a test calls AdSettings.setTestFill(true).
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads up to count native ads at once and hands them out in turn.
 */
public class NativeAdsManager {

    /** Told once whether the ads loaded. */
    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final Context context;
    private final String placementId;
    private final int count;
    private final List<NativeAd> ads = new ArrayList<>();
    private int nextIndex = 0;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        AdSettings.post(new Runnable() {
            @Override
            public void run() {
                ads.clear();
                if (AdSettings.isTestFill()) {
                    for (int i = 0; i < count; i++)
                        ads.add(NativeAd.loadedPlaceholder(context, placementId));
                }
                if (listener == null)
                    return;
                if (AdSettings.isTestFill())
                    listener.onAdsLoaded();
                else
                    listener.onAdError(AdError.NO_FILL);
            }
        });
    }

    /**
     * The loaded ads in turn, starting over after the last; null when none loaded.
     */
    public NativeAd nextNativeAd() {
        if (ads.isEmpty())
            return null;
        NativeAd ad = ads.get(nextIndex % ads.size());
        nextIndex++;
        return ad;
    }
}
