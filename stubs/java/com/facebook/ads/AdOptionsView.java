// Stand-in for Facebook Audience Network 5.x (com.facebook.ads): the SDK can't be had here and
// needs Facebook's ad servers. Loads answer "no fill" unless a test calls AdSettings.setTestFill(true).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * The "AdChoices" mark of a native ad.
 */
public class AdOptionsView extends View {

    public AdOptionsView(Context context, NativeAd nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
