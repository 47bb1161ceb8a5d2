/*
 * Full-screen host for a video ad, either native video or interstitial, that the caller has stored
 * in AdContentRegistry. onCreate reads the ad id, a fullscreen type and an orientation lock from
 * the intent. Type 1 plays an entry animation and becomes type 3 when its creative comes from VAST
 * data; only type 3 builds the player view, in initAdView. Window flags are applied in two passes
 * around super.onCreate, and onResume hides the system bars again and starts the ad once. The
 * activity listens to both the player and the ad's state. For type 3, finish undoes these bindings
 * before closing with an animation that matches the interstitial's display mode.
 */
package tv.melsadex.sdk.adContainer.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import tv.melsadex.sdk.adContainer.layout.BaseNativeVideoLayout;
import tv.melsadex.sdk.adContainer.layout.SimpleNativeVideoLayout;
import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.publisher.MelsadexLog;

import unnamed.AdContentRegistry;
import unnamed.AdStateListener;
import unnamed.CroppedBackgroundDrawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import unnamed.InterstitialAdContent;
import unnamed.NativeVideoAdContent;
import unnamed.PlayerListener;
import unnamed.ResourceUtils;
import unnamed.VideoPlayer;
import unnamed.ViewUtils;

public class FullscreenActivity extends Activity implements PlayerListener, AdStateListener {
    /**
     * Intent extra keys; onCreate reads the ad id, the type and the orientation lock through them.
     */
    public static String TAG = "NativeVideoFullscreenActivity";
    public static String extraFullscreenType = "fullscreen_type";
    public static String extraAdContentId = "adcontent_id";
    public static String extraOrientationLock = "orientation_lock";
    public static String extraVideoData = "video_data";

    /**
     * FULL hides the status and navigation bars through systemUiFlags; STATUS_ONLY drops the title
     * and sets the window's full-screen flag.
     */
    private enum ScreenMode {
        FULL,
        STATUS_ONLY,
        NONE
    }

    private AdContent adContent;
    /**
     * Copied from the intent, where 1 and 3 are the handled values. onCreate can change 1 to 3, so
     * every later check sees the effective type.
     */
    private int fullscreenType;

    private BaseNativeVideoLayout container;
    private Drawable backgroundDrawable;
    private VideoPlayer player;

    /**
     * Built once by applyWindowFlags and reapplied in onResume and by the KitKat visibility
     * listener. It stays 0 in STATUS_ONLY mode.
     */
    private int systemUiFlags;

    /**
     * Set once the ad reports that skipping is available; until then, back presses are ignored for
     * type 3.
     */
    private boolean skipAllowed;

    private ScreenMode screenMode;

    private void applyWindowFlags(boolean preCreate) {
        // The mode is decided on the first call only, so the post-create pass reuses the choice
        // made before super.onCreate. Example: type 3 on API 21 gets FULL, with the five layout
        // and hide flags plus IMMERSIVE_STICKY. Type 1 on any version, or any type on API 18 or
        // lower, gets STATUS_ONLY.
        if(screenMode == null) {
            if (fullscreenType == 1 || Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                screenMode = ScreenMode.STATUS_ONLY;
            } else {
                screenMode = ScreenMode.FULL;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        systemUiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                    }
                }
            }
        }

        // The pre-create pass only requests window features, which Android accepts only before
        // content is added. Window flags and system UI visibility are applied in the later pass.
        if(preCreate){
            switch (screenMode) {
                case STATUS_ONLY:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        requestWindowFeature(Window.FEATURE_NO_TITLE);
                    break;
                default:
                    break;
            }
        } else {
            switch (screenMode) {
                case STATUS_ONLY:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    break;
                case FULL:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        getWindow()
                                .getDecorView()
                                .setSystemUiVisibility(systemUiFlags);
                    break;
                default:
                    break;
            }
        }

    }

    private void initAdView() {
        // The container is created and set as the content view first, so the ad has a view to bind
        // to below.
        container = new SimpleNativeVideoLayout(this);
        container.setFullScreenViewHierarchy();
        container.setBackgroundColor(Color.BLACK);

        setContentView(container);

        if(adContent instanceof NativeVideoAdContent) {
            player = ((NativeVideoAdContent) adContent).getPlayer();
        } else if(adContent instanceof InterstitialAdContent) {
            player = ((InterstitialAdContent) adContent).getVideoPlayer();
            loadBackground();
        } else {
            // Only the two video-capable ad types can be shown; any other AdContent makes this
            // throw.
            throw new ClassCastException("Cannot find compatible AdContent");
        }

        // A native video ad that reports needsReset is reset before it is bound to the new
        // container; interstitials are bound as they are.
        if(adContent instanceof NativeVideoAdContent && adContent.needsReset()){
            adContent.reset();
        }

        adContent.bindView(container);
        // The holder set here is cleared in finish. This activity also becomes a player listener,
        // and for type 3 it is removed again in finish, onAdClosed and onFullscreenClosed.
        adContent.setAdViewHolder(this);
        player.addListener(this);
        container.updateRatio(adContent.getAdObject());
        container.setControlVisibility(View.VISIBLE);
        adContent.setPlaying(true);

        if(adContent instanceof InterstitialAdContent) {
            adContent.attachView(container);
        }

        // The skip text view gets its own listener. When skipping becomes available, it shows the
        // skip control and sets skipAllowed, which onBackPressed checks.
        adContent.bindTextView(
                (TextView)container.findViewById(ResourceUtils.getIdentifier(this, "id", "melsadex_ButtonSkipTextView")),
                new AdStateListener(){
                    @Override
                    public void onSkipAvailable() {
                        container.setSkipVisible(true);
                        skipAllowed = true;
                    }

                    @Override
                    public void onFullscreenClosed() {

                    }
                }
        );

    }

    private void loadBackground(){
        // The ad's own drawable is applied as the background at once. If a background image URL is
        // set, the loaded bitmap later replaces it through a CroppedBackgroundDrawable built with
        // that drawable as its third argument.
        backgroundDrawable = ((InterstitialAdContent)adContent).getBackgroundDrawable();

        if(backgroundDrawable != null){
            ViewUtils.setBackground(container, backgroundDrawable);
        }


        if(adContent.getAdObject().getBackgroundImage() != null && !adContent.getAdObject().getBackgroundImage().isEmpty()){
            Picasso.with(this)
            .load(adContent.getAdObject().getBackgroundImage())
            .into(new Target(){
                @Override
                public void onBitmapLoaded(Bitmap loadedBitmap, Picasso.LoadedFrom loadedFrom) {
                    CroppedBackgroundDrawable bcrop = new CroppedBackgroundDrawable(FullscreenActivity.this, loadedBitmap, backgroundDrawable);
                    ViewUtils.setBackground(container, bcrop);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }

    }

    @Override
    public void onAdLoaded() {
    }

    @Override
    public void onProgress(long positionMillis) {
    }

    @Override
    public void onPlaybackError(Exception exception) {
        // A player error ends the activity at once, and finish then performs the type 3 teardown.
        MelsadexLog.warning(TAG, "Fullscreen activity finished : unable to play video, player issue : " + exception.getMessage());
        finish();
    }

    @Override
    public void onAdPaused() {
    }

    @Override
    public void onAdResumed() {
    }

    @Override
    public void onAdCompleted() {
        // Interstitials stay open after the video ends and close through onAdClosed; other ads
        // close on completion. onAdSkipped takes this same path.
        if(!(adContent instanceof InterstitialAdContent)) finish();
    }

    @Override
    public void onAdSkipped() {onAdCompleted();}

    @Override
    public void onAdClicked() {
    }

    @Override
    public void finish() {

        // Runs for every type, so the ad stops pointing at this activity before it closes.
        adContent.setAdViewHolder(null);

        // Only type 3 built a view and registered as a player listener in initAdView, so only type
        // 3 tears them down here and then disposes the ad. Type 1 does not dispose the ad here.
        if (fullscreenType == 3) {
            adContent.onAdDestroyed();
            player.removeListener(FullscreenActivity.this);
            container.release();
            adContent.dispose();
        }

        super.finish();
        // The exit animation mirrors the type 1 entry animation by displayMode: 2 fades out, 1
        // slides to the right, and any other value slides downward. Non-interstitial ads keep the
        // default transition.
        if (adContent instanceof InterstitialAdContent) {
            switch (adContent.getConfiguration().displayMode) {
                case 2:
                    overridePendingTransition(
                            ResourceUtils.getIdentifier(this, "anim", "hold"),
                            ResourceUtils.getIdentifier(this, "anim", "fade_out"));
                    break;
                case 1:
                    overridePendingTransition(
                            ResourceUtils.getIdentifier(this, "anim", "hold"),
                            ResourceUtils.getIdentifier(this, "anim", "slide_left_to_right"));
                    break;
                default:
                    overridePendingTransition(
                            ResourceUtils.getIdentifier(this, "anim", "hold"),
                            ResourceUtils.getIdentifier(this, "anim", "slide_top_to_bottom"));
                    break;
            }
        }
    }

    @Override
    public void onAdClosed() {
        if (fullscreenType == 3) {
            player.removeListener(FullscreenActivity.this);
        }
        finish();
    }

    @Override
    public void onSkipAvailable() {
    }

    @Override
    public void onFullscreenClosed() {
        // Only type 3 reacts. For other types, the ad's fullscreen-closed event leaves this
        // activity open.
        if (fullscreenType == 3) {
            player.removeListener(FullscreenActivity.this);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        MelsadexLog.debug(TAG, "onBackPressed");
        // Type 1 always allows back and type 3 only after skipAllowed is set; any other type
        // ignores the key.
        if(fullscreenType == 1) super.onBackPressed();
        else if(fullscreenType == 3 && skipAllowed)
            super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape shows plain black behind the video. Portrait reloads the interstitial
        // background, but only when an earlier loadBackground call found a drawable.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                if(fullscreenType != 1) container.setBackgroundColor(Color.BLACK);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                if(fullscreenType != 1 && backgroundDrawable != null){
                    loadBackground();
                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent = getIntent();

        // 0 is used when the extra is missing.
        int registryId = intent.getIntExtra(extraAdContentId, 0);
        adContent = AdContentRegistry.get(registryId);
        if (adContent == null) {
            new NullPointerException("Unable to get AdContent from Registry : null AdContent #" + Integer.toString(registryId)).printStackTrace();
            // Closes at once through the base finish, since this class's finish needs the ad.
            super.finish();
            // super.onCreate must still be called on this early return, because Android requires
            // it.
            super.onCreate(savedInstanceState);
            return;
        }

        // A missing type defaults to 1.
        fullscreenType = intent.getIntExtra(extraFullscreenType, 1);

        // The entry animation depends on the type as passed, and it is checked before the VAST
        // switch below. displayMode 2 fades in fast, 1 slides in from the right, and other values
        // slide up from the bottom.
        if (fullscreenType == 1) {
            switch (adContent.getConfiguration().displayMode) {
                case 2:
                    overridePendingTransition(
                            ResourceUtils.getIdentifier(this, "anim", "fade_in_fast"),
                            ResourceUtils.getIdentifier(this, "anim", "hold_fast")
                    );
                    break;
                case 1:
                    overridePendingTransition(
                            ResourceUtils.getIdentifier(this, "anim", "slide_right_to_left"),
                            ResourceUtils.getIdentifier(this, "anim", "hold")
                    );
                    break;
                default:
                    overridePendingTransition(
                            ResourceUtils.getIdentifier(this, "anim", "slide_bottom_to_top"),
                            ResourceUtils.getIdentifier(this, "anim", "hold")
                    );
                    break;
            }
        }

        // First pass over the type: 0 and unknown values finish at once. Type 1 with VAST creative
        // data becomes 3, so it gets the view, the skip rule and the teardown of type 3.
        switch (fullscreenType) {
            case 0:
                MelsadexLog.error(TAG, "Banner not implemented yet");
                finish();
                break;
            case 3:
                break;
            case 1:
                if(adContent.getAdObject().getCreativeDataSource() == tv.melsadex.sdk.adServer.adObject.AdContentData.CreativeDataSource.CreativeDataVast) {
                    fullscreenType = 3;
                }
                break;
            default:
                MelsadexLog.error(TAG, "Wrong fullscreen type passed");
                (new ExceptionInInitializerError("Wrong fullscreen type passed to " + TAG)).printStackTrace();
                finish();
                break;
        }

        // Window features must be requested before super.onCreate. On Honeycomb and later, the
        // action bar is requested and then hidden straight away.
        applyWindowFlags(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            if (getActionBar() != null) getActionBar().hide();
        }

        super.onCreate(savedInstanceState);

        // The second pass applies the window flag or the system UI visibility, now that the window
        // exists.
        applyWindowFlags(false);

        // 1 locks to portrait and 2 to landscape, both following the sensor; 0 or any other value
        // lets the sensor choose freely.
        switch(intent.getIntExtra(extraOrientationLock, 0)){
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }

        // Second pass: only type 3 builds the ad view. A type 1 that reaches this point creates no
        // container or player.
        switch (fullscreenType) {
            case 0:
                MelsadexLog.error(TAG, "Banner not implemented yet");
                break;
            case 3:
                initAdView();
                break;
            case 1:
                break;
            default:
                MelsadexLog.error(TAG, "Wrong fullscreen type passed");
                throw new ExceptionInInitializerError("Wrong fullscreen type passed to " + TAG);
        }

        // On KitKat and later, bars that reappear in type 3 are hidden again with the same
        // systemUiFlags.
        if(fullscreenType == 3 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(
                    new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onSystemUiVisibilityChange(int visibility) {
                            // The status bar came back: hide the system bars again
                            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                decorView.setSystemUiVisibility(systemUiFlags);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        switch (fullscreenType){
            case 3:
                break;
            case 1:
                break;
        }
        // Tells the ad that the fullscreen activity exists, for every type that got this far,
        // before the base post-create step runs.
        adContent.onFullscreenCreated();
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bars are hidden again on every resume, because the system can show them while the
        // activity is in the background. The ad is started only if it has not started yet, so
        // resuming after a pause does not restart it.
        if (fullscreenType != 1) { // set ads in entire screen
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                getWindow()
                        .getDecorView()
                        .setSystemUiVisibility(systemUiFlags);
            if(!adContent.isStarted()) adContent.startAd();
        }
    }


}
