package unnamed;

import android.content.Context;
import android.widget.TextView;

import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.adServer.adObject.AdObject;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;

/**
 * An AdContent played by a VideoPlayer of its own: registered in AdContentRegistry under the id
 * the player passes to the browser and fullscreen activities, and driven through the player.
 */
public abstract class VideoAdContent extends AdContent {

    protected final int id;
    protected final VideoPlayer player;

    protected VideoAdContent(Context context, MelsadexConfiguration configuration, AdObject adObject) {
        super(context, configuration);
        this.adObject = adObject;
        id = AdContentRegistry.register(this);
        player = new VideoPlayer(context, adObject, id);
    }

    @Override
    public void bindTextView(TextView textView, AdViewHolder adHolder) {
        player.addSkipView(textView, adHolder);
    }

    @Override
    public void unbindTextView(TextView textView, AdViewHolder adHolder) {
        player.removeSkipView(textView);
    }

    @Override
    public void setAdViewHolder(AdViewHolder adHolder) {
        super.setAdViewHolder(adHolder);
        player.setAdViewHolder(adHolder);
    }

    @Override
    public void setPlaying(boolean playing) {
        player.setPlaying(playing);
    }

    @Override
    public void startAd() {
        player.play();
    }

    @Override
    public void stopAd() {
        player.pause();
    }

    @Override
    public boolean isStarted() {
        return player.isStarted();
    }

    /**
     * Closes the player and leaves the registry.
     */
    @Override
    public void dispose() {
        player.close();
        AdContentRegistry.unregister(id);
    }

    @Override
    public void onFullscreenCreated() {
        player.onFullscreenCreated();
    }

    /**
     * A click paused the ad for the browser: it plays on.
     */
    @Override
    public void onBrowserClosed() {
        player.resume();
    }
}
