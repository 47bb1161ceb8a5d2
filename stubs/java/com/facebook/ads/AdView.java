// Stand-in for Facebook Audience Network 5.x (com.facebook.ads): the SDK can't be had here and
// needs Facebook's ad servers. Loads answer "no fill" unless a test calls AdSettings.setTestFill(true).
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Banner view. After a fill it shows a placeholder text; with no fill it stays empty.
 */
public class AdView extends FrameLayout implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    public void loadAd() {
        AdSettings.post(new Runnable() {
            @Override
            public void run() {
                if (AdSettings.isTestFill()) {
                    TextView placeholder = new TextView(getContext());
                    placeholder.setText("Test ad");
                    addView(placeholder);
                }
            }
        });
    }

    /** Removes the shown ad. */
    public void destroy() {
        removeAllViews();
    }
}
