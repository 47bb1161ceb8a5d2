package unnamed;

import android.content.Context;
import android.view.View;

import tv.melsadex.sdk.adContainer.layout.BaseNativeVideoLayout;
import tv.melsadex.sdk.adServer.adObject.AdObject;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

/**
 * A video ad shown inside the app's content (in-read, in-board), which a click may take to
 * fullscreen.
 */
public class NativeVideoAdContent extends VideoAdContent {

    /**
     * The AdPlayer, if any, is released with this ad (AdContent.release).
     */
    public NativeVideoAdContent(Context context, MelsadexConfiguration configuration, AdObject adObject,
                                AdPlayer adPlayer) {
        super(context, configuration, adObject);
        this.adPlayer = adPlayer;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    /**
     * The view is the BaseNativeVideoLayout to play in.
     */
    @Override
    public void bindView(View view) {
        player.bindLayout((BaseNativeVideoLayout) view);
    }

    /**
     * True while the video is still shown in the layout it was bound to.
     */
    @Override
    public boolean needsReset() {
        return player.isBound();
    }

    @Override
    public void reset() {
        player.unbind();
    }
}
