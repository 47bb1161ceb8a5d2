package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import tv.melsadex.sdk.adContainer.layout.BaseNativeVideoLayout;
import tv.melsadex.sdk.adContainer.layout.ScrollViewNativeVideoLayout;
import tv.melsadex.sdk.adContainer.layout.SimpleNativeVideoLayout;
import tv.melsadex.sdk.adServer.adObject.AdObject;
import tv.melsadex.sdk.adServer.parser.json.AsyncJsonParserListener;
import tv.melsadex.sdk.adServer.parser.json.JsonAdResponse;
import tv.melsadex.sdk.adServer.parser.json.JsonParser;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexLog;

/**
 * One ad placement in the app's content. play() asks the ad server (string resource
 * melsadex_ad_server_url) for the ad of its ref, loads it and plays it in its container: in-read
 * in a ScrollViewNativeVideoLayout that expands inside the content's ScrollView, in-board in a
 * SimpleNativeVideoLayout that fills the container at the video's aspect. When anything fails,
 * nothing is shown. While playing, an ad scrolled entirely out of view pauses until it is back.
 */
public class AdPlayer implements PlayerTouchHandler, AsyncJsonParserListener, AdLoadListener {

    public enum Placement {
        inRead, inBoard
    }

    private static final String TAG = "AdPlayer";

    private final Context context;
    private final ViewGroup container;
    private final String ref;
    private final Placement placement;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdObject adObject;
    private NativeVideoAdContent adContent;
    private BaseNativeVideoLayout layout;
    private boolean pausedOutOfView;

    /**
     * The last argument is not used.
     */
    public AdPlayer(Context context, ViewGroup container, String ref, Placement placement, Object unused) {
        this.context = context;
        this.container = container;
        this.ref = ref;
        this.placement = placement;
    }

    /**
     * Requests the ad on a background thread; the rest runs on the main thread. An ad already
     * shown by this player is released first.
     */
    public void play() {
        release();
        final String serverUrl = context.getString(ResourceUtils.getIdentifier(context, "string", "melsadex_ad_server_url"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] body = fetch(serverUrl, ref);
                if (body != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            new JsonParser().asyncJsonParse(body, AdPlayer.this);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Lets the ad and its layout go; nothing happens when no ad was shown.
     */
    public void release() {
        if (adContent != null) {
            adContent.dispose();
            adContent = null;
        }
        if (layout != null) {
            layout.releaseTouchListener();
            layout.clearAnimation();
            layout.release();
            layout = null;
        }
    }

    @Override
    public void onFinish(JsonAdResponse adResponse) {
        if (adResponse == null || !adResponse.hasAd()) {
            MelsadexLog.info(TAG, "No ad for " + ref);
            return;
        }
        adObject = new AdObject();
        adObject.setPid(ref);
        adObject.loadAd(context, adResponse, this);
    }

    @Override
    public void onAdFailed(AdErrorType errorType) {
        MelsadexLog.info(TAG, "Ad " + ref + " failed: " + errorType);
    }

    @Override
    public void onAdLoaded() {
        MelsadexConfiguration configuration = new MelsadexConfiguration();
        configuration.publisherId = ref;
        adContent = new NativeVideoAdContent(context, configuration, adObject, this);
        ScrollView scrollView = findScrollView(container);
        if (placement == Placement.inRead) {
            ScrollViewNativeVideoLayout scrollLayout = new ScrollViewNativeVideoLayout(context);
            scrollLayout.attachTo(container, scrollView);
            scrollLayout.setViewHierarchy();
            layout = scrollLayout;
        } else {
            SimpleNativeVideoLayout boardLayout = new SimpleNativeVideoLayout(context);
            container.addView(boardLayout);
            boardLayout.setViewHierarchy();
            layout = boardLayout;
            fitVideoToWidth();
        }
        layout.updateRatio(adObject);
        adContent.bindView(layout);
        if (scrollView != null) {
            layout.setTouchListener(scrollView, this);
        }
        adContent.startAd();
    }

    /**
     * Pauses a playing ad once no part of its layout is on screen, and resumes it when some is
     * again.
     */
    @Override
    public void onPositionChanged() {
        if (adContent == null || layout == null) {
            return;
        }
        VideoPlayer player = adContent.getPlayer();
        boolean inView = layout.getGlobalVisibleRect(new Rect());
        if (!inView && player.isPlaying()) {
            pausedOutOfView = true;
            player.pause();
        } else if (inView && pausedOutOfView) {
            pausedOutOfView = false;
            player.resume();
        }
    }

    /**
     * The in-board video container is as high as the video at the layout's width, e.g. width 320
     * and ratio 1.778 give 180.
     */
    private void fitVideoToWidth() {
        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                FrameLayout videoContainer = layout == null ? null : layout.getVideoContainer();
                if (videoContainer == null) {
                    v.removeOnLayoutChangeListener(this);
                    return;
                }
                int height = (int) (v.getWidth() / layout.getRatio());
                if (videoContainer.getLayoutParams().height != height) {
                    videoContainer.getLayoutParams().height = height;
                    videoContainer.requestLayout();
                }
            }
        });
    }

    /**
     * The container itself or its nearest ScrollView ancestor, or null.
     */
    private static ScrollView findScrollView(View view) {
        ViewParent candidate = view instanceof ScrollView ? (ViewParent) view : view.getParent();
        while (candidate != null && !(candidate instanceof ScrollView)) {
            candidate = candidate.getParent();
        }
        return (ScrollView) candidate;
    }

    /**
     * The body of the server's 200 answer to "ad?ref=", or null.
     */
    private static byte[] fetch(String serverUrl, String ref) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(serverUrl + "ad?ref=" + URLEncoder.encode(ref, "UTF-8"));
            connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                MelsadexLog.info(TAG, url + " answered " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            MelsadexLog.info(TAG, "Ad request for " + ref + " failed: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
