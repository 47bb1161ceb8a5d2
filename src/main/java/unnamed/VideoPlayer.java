package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.melsadex.sdk.adContainer.activity.BrowserActivity;
import tv.melsadex.sdk.adContainer.activity.FullscreenActivity;
import tv.melsadex.sdk.adContainer.layout.AnimatedNativeVideoLayout;
import tv.melsadex.sdk.adContainer.layout.BaseNativeVideoLayout;
import tv.melsadex.sdk.adContainer.layout.view.MelsadexProgressBar;
import tv.melsadex.sdk.adContainer.player.MelsadexSurfaceView;
import tv.melsadex.sdk.adServer.adObject.AdContentData;
import tv.melsadex.sdk.adServer.adObject.AdObject;
import tv.melsadex.sdk.publisher.MelsadexLog;

/**
 * Plays an ad's media file with a MediaPlayer on a MelsadexSurfaceView inside the layout it is
 * bound to, drives that layout's controls (mute, skip countdown and button, progress bar,
 * mention), sends the ad's tracking events and handles clicks. An inline animated layout expands
 * before playback starts and collapses when the ad ends. Main thread only.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, SurfaceHolder.Callback {

    private static final String TAG = "VideoPlayer";
    /**
     * Four samples a second, so that every whole second reaches trackProgress and trackReward.
     */
    private static final long TICK_MILLIS = 250;

    private final Context context;
    private final AdObject adObject;
    private final int adContentId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PlayerListener> listeners = new ArrayList<>();
    private final Map<TextView, AdViewHolder> skipViews = new LinkedHashMap<>();
    private AdViewHolder adViewHolder;

    private MediaPlayer mediaPlayer;
    private BaseNativeVideoLayout layout;
    private BaseNativeVideoLayout inlineLayout;
    private MelsadexSurfaceView surfaceView;

    private boolean prepared, started, paused, ended, closed;
    private boolean expanded, muted, skipAvailable, expandTracked;
    private int quartilesTracked;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    /**
     * The id is the ad's AdContentRegistry id, handed to the browser and fullscreen activities.
     */
    public VideoPlayer(Context context, AdObject adObject, int adContentId) {
        this.context = context;
        this.adObject = adObject;
        this.adContentId = adContentId;
        muted = adObject.getSoundMode() == AdContentData.SoundMode.NativeVideoSoundModeOffWithControl;
    }

    public void addListener(PlayerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    public void setAdViewHolder(AdViewHolder adViewHolder) {
        this.adViewHolder = adViewHolder;
    }

    /**
     * Shows the ad in the layout: the video surface goes into its video container and the
     * layout's controls start driving this player. The first layout bound outside
     * FullscreenActivity is the inline one, which an animated layout expands and collapses and any
     * other is hidden at the end.
     */
    public void bindLayout(BaseNativeVideoLayout layout) {
        this.layout = layout;
        if (!isFullscreen() && inlineLayout == null) {
            inlineLayout = layout;
        }
        surfaceView = new MelsadexSurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        layout.getVideoContainer().addView(surfaceView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        layout.getVideoContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click();
            }
        });
        layout.setUpTouchHandling();
        layout.getMuteButton().setMuted(muted);
        layout.getMuteButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMute();
            }
        });
        layout.getSkipButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skip();
            }
        });
        layout.applyAdSettings(adObject);
        if (isSkippable()) {
            layout.setSkipVisible(skipAvailable);
        } else {
            layout.getSkipButton().setVisibility(View.GONE);
            layout.getSkipTextView().setVisibility(View.GONE);
        }
    }

    /**
     * Whether a layout holds the video surface.
     */
    public boolean isBound() {
        return surfaceView != null;
    }

    /**
     * Takes the video surface out of the bound layout (also one already released); playback goes
     * on without a picture until the next bindLayout.
     */
    public void unbind() {
        if (surfaceView != null) {
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
            ViewGroup videoContainer = (ViewGroup) surfaceView.getParent();
            if (videoContainer != null) {
                videoContainer.removeView(surfaceView);
                videoContainer.setOnClickListener(null);
            }
            surfaceView = null;
        }
        layout = null;
    }

    /**
     * A TextView that shows the seconds left before skipping; its holder hears when skipping
     * becomes available, at once if it already is.
     */
    public void addSkipView(TextView textView, AdViewHolder holder) {
        skipViews.put(textView, holder);
        if (skipAvailable) {
            holder.onSkipAvailable();
        }
    }

    public void removeSkipView(TextView textView) {
        skipViews.remove(textView);
    }

    /**
     * Prepares the media file and starts once it is prepared and, inline, once the layout has
     * expanded.
     */
    public void play() {
        if (closed || ended) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            if (surfaceView != null && surfaceView.getSurfaceCreated()) {
                mediaPlayer.setDisplay(surfaceView.getHolder());
            }
            try {
                mediaPlayer.setDataSource(adObject.getMediaFile().getUrl());
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                fail(e);
            }
        } else if (prepared) {
            show();
        }
    }

    public void pause() {
        if (isPlaying()) {
            paused = true;
            handler.removeCallbacks(tick);
            mediaPlayer.pause();
            adObject.trackPause(context);
            for (PlayerListener listener : copyOfListeners()) {
                listener.onAdPaused();
            }
        }
    }

    public void resume() {
        if (paused && !ended && !closed) {
            paused = false;
            mediaPlayer.start();
            handler.post(tick);
            adObject.trackResume(context);
            for (PlayerListener listener : copyOfListeners()) {
                listener.onAdResumed();
            }
        }
    }

    /**
     * False pauses a playing ad, true resumes a paused one.
     */
    public void setPlaying(boolean playing) {
        if (playing) {
            resume();
        } else {
            pause();
        }
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
        if (layout != null) {
            layout.getMuteButton().setMuted(muted);
        }
    }

    /**
     * The mute button's action: switches the sound and tracks mute or unmute.
     */
    public void toggleMute() {
        setMuted(!muted);
        if (muted) {
            adObject.trackMute(context);
        } else {
            adObject.trackUnmute(context);
        }
    }

    /**
     * The skip button's action, once the skip offset is reached: stops the ad, tracks skip and
     * close, and collapses the inline layout.
     */
    public void skip() {
        if (!skipAvailable || ended || closed) {
            return;
        }
        ended = true;
        handler.removeCallbacks(tick);
        mediaPlayer.pause();
        adObject.trackSkip(context);
        for (PlayerListener listener : copyOfListeners()) {
            listener.onAdSkipped();
        }
        collapse();
    }

    /**
     * A tap on the video: tracks the click, then follows the ad's click mode. Browser mode opens
     * the click-through URL in BrowserActivity and pauses until it closes; fullscreen mode opens
     * FullscreenActivity, or the browser once already in fullscreen; play-pause mode toggles.
     */
    public void click() {
        adObject.trackVastTracking(context);
        for (PlayerListener listener : copyOfListeners()) {
            listener.onAdClicked();
        }
        String url = adObject.getClickThrough();
        boolean hasUrl = url != null && !url.isEmpty();
        switch (adObject.getClickMode()) {
            case NativeVideoClickModePlayPause:
                setPlaying(paused);
                break;
            case NativeVideoClickModeFullscreen:
                if (!isFullscreen()) {
                    startActivity(new Intent(context, FullscreenActivity.class)
                            .putExtra(FullscreenActivity.extraAdContentId, adContentId)
                            .putExtra(FullscreenActivity.extraFullscreenType, 1));
                    break;
                }
                // In fullscreen already: same as browser mode.
            default:
                if (hasUrl) {
                    pause();
                    startActivity(new Intent(context, BrowserActivity.class)
                            .putExtra("adcontent_id", adContentId)
                            .putExtra("extra_url", url));
                }
                break;
        }
    }

    /**
     * The fullscreen activity showing the ad is created: expansion is tracked, and collapse when
     * the ad closes.
     */
    public void onFullscreenCreated() {
        expandTracked = true;
        adObject.trackExpand(context);
    }

    /**
     * Ends the ad for good: the player is let go, the holder hears the fullscreen close and the
     * listeners the ad close, and the inline layout collapses if it is still open.
     */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacks(tick);
        if (expandTracked) {
            adObject.trackCollapse(context);
        }
        if (adViewHolder != null) {
            adViewHolder.onFullscreenClosed();
        }
        for (PlayerListener listener : copyOfListeners()) {
            listener.onAdClosed();
        }
        unbind();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        collapse();
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPlaying() {
        return started && !paused && !ended && !closed;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        for (PlayerListener listener : copyOfListeners()) {
            listener.onAdLoaded();
        }
        show();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (ended || closed) {
            return;
        }
        ended = true;
        handler.removeCallbacks(tick);
        // Quartiles a late sample missed are sent before complete.
        trackQuartiles(mp.getDuration(), mp.getDuration());
        adObject.trackComplete(context);
        for (PlayerListener listener : copyOfListeners()) {
            listener.onAdCompleted();
        }
        collapse();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(new Exception("MediaPlayer error " + what + ", extra " + extra));
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (surfaceView != null && surfaceView.getHolder() == holder) {
            surfaceView.setSurfaceCreated(true);
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(holder);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (surfaceView != null && surfaceView.getHolder() == holder) {
            surfaceView.setSurfaceCreated(false);
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(null);
            }
        }
    }

    /**
     * The bound layout is FullscreenActivity's.
     */
    private boolean isFullscreen() {
        return layout != null && layout.getContext() instanceof FullscreenActivity;
    }

    /**
     * Prepared and asked to play: an inline animated layout expands first.
     */
    private void show() {
        if (layout == inlineLayout && inlineLayout instanceof AnimatedNativeVideoLayout && !expanded) {
            expand((AnimatedNativeVideoLayout) inlineLayout);
        } else {
            start();
        }
    }

    /**
     * Waits for the layout's first width, sizes it from the video, and animates it open; playback
     * starts when it is open. A layout with no room for the ad ends it.
     */
    private void expand(final AnimatedNativeVideoLayout animated) {
        if (animated.getWidth() == 0) {
            animated.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                           int oldTop, int oldRight, int oldBottom) {
                    if (v.getWidth() > 0) {
                        v.removeOnLayoutChangeListener(this);
                        if (!closed) {
                            expand(animated);
                        }
                    }
                }
            });
            return;
        }
        animated.checkSizeChange();
        if (!animated.isSizeValid()) {
            MelsadexLog.warning(TAG, "No room for the ad in its layout");
            close();
            return;
        }
        animated.animateExpand(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // animateExpand shows the mention view; the ad's settings may hide it again.
                animated.applyAdSettings(adObject);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animated.setExpanded();
                expanded = true;
                if (!closed && !ended) {
                    start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * First start: impression, creative view and start are tracked and the progress ticks begin.
     */
    private void start() {
        if (started || closed || ended) {
            return;
        }
        started = true;
        setMuted(muted);
        mediaPlayer.start();
        if (layout != null) {
            layout.setControlVisibility(View.VISIBLE);
        }
        adObject.trackImpressions(context);
        adObject.trackCreativeView(context);
        adObject.trackStart(context);
        handler.post(tick);
    }

    private void onTick() {
        if (!isPlaying()) {
            return;
        }
        long position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        adObject.trackProgress(context, position);
        adObject.trackReward(context, position);
        trackQuartiles(position, duration);
        updateSkip(position / 1000);
        if (layout != null) {
            View progressBar = layout.findViewById(ResourceUtils.getIdentifier(context, "id", "melsadex_ProgressBar"));
            if (progressBar instanceof MelsadexProgressBar && duration > 0) {
                ((MelsadexProgressBar) progressBar).setProgressImmediately(position, duration);
            }
        }
        for (PlayerListener listener : copyOfListeners()) {
            listener.onProgress(position);
        }
        handler.postDelayed(tick, TICK_MILLIS);
    }

    /**
     * Each quartile is sent once, in order, when the position reaches it.
     */
    private void trackQuartiles(long position, int duration) {
        if (duration <= 0) {
            return;
        }
        while (quartilesTracked < 3 && position >= duration * (quartilesTracked + 1) / 4) {
            quartilesTracked++;
            if (quartilesTracked == 1) {
                adObject.trackFirstQuartile(context);
            } else if (quartilesTracked == 2) {
                adObject.trackMidpoint(context);
            } else {
                adObject.trackThirdQuartile(context);
            }
        }
    }

    private boolean isSkippable() {
        return adObject.getSkipOffset() != null && adObject.getSkipOffset() > 0;
    }

    /**
     * Counts the seconds down to the skip offset (skip offset 5 at 2 s shows "3"), then turns the
     * countdown into the skip button and tells the holders once.
     */
    private void updateSkip(long elapsedSeconds) {
        if (!isSkippable() || skipAvailable) {
            return;
        }
        long left = adObject.getSkipOffset() - elapsedSeconds;
        if (left > 0) {
            String text = Long.toString(left);
            if (layout != null) {
                layout.getSkipTextView().setText(text);
            }
            for (TextView textView : skipViews.keySet()) {
                textView.setText(text);
            }
            return;
        }
        skipAvailable = true;
        if (layout != null) {
            layout.setSkipVisible(true);
        }
        for (AdViewHolder holder : new ArrayList<>(skipViews.values())) {
            holder.onSkipAvailable();
        }
        if (adViewHolder != null) {
            adViewHolder.onSkipAvailable();
        }
    }

    /**
     * Playback failed: error 405 goes to the ad's error URLs, listeners hear it, and the ad ends.
     */
    private void fail(Exception e) {
        MelsadexLog.error(TAG, "Playback error: " + e.getMessage());
        adObject.trackVastError(context, 405);
        for (PlayerListener listener : copyOfListeners()) {
            listener.onPlaybackError(e);
        }
        close();
    }

    /**
     * The inline layout closes: an expanded animated one collapses, any other is hidden.
     */
    private void collapse() {
        if (inlineLayout != null && !(inlineLayout instanceof AnimatedNativeVideoLayout)) {
            inlineLayout.setVisibility(View.GONE);
        } else if (expanded) {
            expanded = false;
            final AnimatedNativeVideoLayout animated = (AnimatedNativeVideoLayout) inlineLayout;
            animated.animateCollapse(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animated.setCollapsed();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    private void startActivity(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private List<PlayerListener> copyOfListeners() {
        return new ArrayList<>(listeners);
    }
}
