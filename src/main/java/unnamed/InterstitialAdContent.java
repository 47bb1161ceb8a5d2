package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import tv.melsadex.sdk.adContainer.layout.BaseNativeVideoLayout;
import tv.melsadex.sdk.adServer.adObject.AdObject;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

/**
 * A video ad that only shows full screen, in FullscreenActivity, over a background: the
 * configuration's placeholder, with the ad's background image drawn over it once loaded. It
 * stays open when the video ends.
 */
public class InterstitialAdContent extends VideoAdContent {

    public InterstitialAdContent(Context context, MelsadexConfiguration configuration, AdObject adObject) {
        super(context, configuration, adObject);
    }

    public VideoPlayer getVideoPlayer() {
        return player;
    }

    public Drawable getBackgroundDrawable() {
        return configuration.placeholder;
    }

    /**
     * The view is FullscreenActivity's BaseNativeVideoLayout.
     */
    @Override
    public void attachView(View view) {
        player.bindLayout((BaseNativeVideoLayout) view);
    }
}
