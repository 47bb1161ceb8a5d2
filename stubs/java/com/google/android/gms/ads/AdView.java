// Stand-in for Google Mobile Ads (play-services-ads up to 19.x, com.google.android.gms.ads): the SDK
// can't be had here and needs Google's ad servers. Loads answer "no fill" unless a test calls
// MobileAds.setTestFill(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Banner view. After a fill it shows a placeholder text; with no fill it stays empty.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (MobileAds.isTestFill()) {
                    TextView placeholder = new TextView(getContext());
                    placeholder.setText("Test ad");
                    addView(placeholder);
                }
            }
        });
    }
}
