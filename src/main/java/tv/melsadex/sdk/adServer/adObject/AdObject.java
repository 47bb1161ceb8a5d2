package tv.melsadex.sdk.adServer.adObject;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import tv.melsadex.sdk.adServer.parser.json.JsonAdResponse;
import unnamed.AdErrorType;
import unnamed.AdLoadListener;
import unnamed.VideoSize;

/**
 * The ad an AdContent plays: AdContentData's creative, settings and tracking, sized by the media file
 * chosen for the screen, and loaded off the main thread.
 */
public class AdObject extends AdContentData implements VideoSize {

    /**
     * Runs AdContentData's load, whose VAST parse and media availability request block, on a worker
     * thread, and tells the listener on the main thread.
     */
    @Override
    public void loadAd(final Context context, final JsonAdResponse adResponse, final AdLoadListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final AdLoadListener mainListener = new AdLoadListener() {
            @Override
            public void onAdLoaded() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdLoaded();
                    }
                });
            }

            @Override
            public void onAdFailed(final AdErrorType errorType) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdFailed(errorType);
                    }
                });
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdObject.super.loadAd(context, adResponse, mainListener);
            }
        }).start();
    }

    /**
     * Pixel width of the chosen media file, 0 before a successful load.
     */
    @Override
    public int getWidth() {
        return getMediaFile() == null ? 0 : getMediaFile().width;
    }

    /**
     * Pixel height of the chosen media file, 0 before a successful load.
     */
    @Override
    public int getHeight() {
        return getMediaFile() == null ? 0 : getMediaFile().height;
    }
}
