/*
 * Turns the system's user-present and screen-off broadcasts into calls on a listener. The
 * constructor registers the receiver at once for both actions, and release detaches the listener
 * and unregisters it.
 */
package tv.melsadex.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScreenStateReceiver extends BroadcastReceiver {
    protected Context context;
    protected ScreenStateListener listener;

    public interface ScreenStateListener {
        void onScreenOff();

        void onUserPresent();
    }

    public ScreenStateReceiver(Context appContext, ScreenStateListener listener) {
        this.listener = listener;
        this.context = appContext;
        this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_USER_PRESENT));
        // Both filters are registered on the same receiver object, so the single
        // unregisterReceiver call in release removes both.
        this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public void release() {
        this.listener = null;
        try {
            // Android throws IllegalArgumentException when the receiver is not registered, for
            // example on a second release, and that case is ignored here.
            this.context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            this.listener.onUserPresent();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            this.listener.onScreenOff();
        }
    }
}
