package unnamed;

import android.content.Context;

import tv.melsadex.sdk.adContent.AdContent;
import tv.melsadex.sdk.util.ScreenStateReceiver;

/**
 * One-time setup of the SDK for an application: from init() on, the ads being shown pause when the
 * screen goes off and play on when the user is back.
 */
public class SdkInitializer implements ScreenStateReceiver.ScreenStateListener {

    private static SdkInitializer instance;

    private final Context appContext;
    private ScreenStateReceiver screenStateReceiver;

    private SdkInitializer(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * The instance of the context's application; a new application gets a new instance.
     */
    public static synchronized SdkInitializer getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new SdkInitializer(appContext);
        }
        return instance;
    }

    /**
     * Only the first call on an instance registers the screen receiver; later calls do nothing.
     */
    public void init() {
        if (screenStateReceiver == null) {
            screenStateReceiver = new ScreenStateReceiver(appContext, this);
        }
    }

    @Override
    public void onScreenOff() {
        for (AdContent adContent : AdContentRegistry.getAll()) {
            adContent.setPlaying(false);
        }
    }

    @Override
    public void onUserPresent() {
        for (AdContent adContent : AdContentRegistry.getAll()) {
            adContent.setPlaying(true);
        }
    }
}
