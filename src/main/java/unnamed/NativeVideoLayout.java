package unnamed;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * An ad layout: the view hierarchy it builds for inline or fullscreen play, and how it follows
 * the position of the container it scrolls in. Layouts without scroll tracking inherit the
 * do-nothing bodies below.
 */
public interface NativeVideoLayout {

    void setFullScreenViewHierarchy();

    void setViewHierarchy();

    /**
     * Tracks the scrollable container for the listener.
     */
    default void setTouchListener(ViewGroup scrollable, TouchListener listener) {
    }

    /**
     * A player is tracked like any other listener.
     */
    default void setTouchListener(ViewGroup scrollable, PlayerTouchHandler player) {
        setTouchListener(scrollable, (TouchListener) player);
    }

    default void releaseTouchListener() {
    }

    /**
     * The layout was taken out of the container it was tracking: tracking stops.
     */
    default void onDetachedFromContainer() {
        releaseTouchListener();
    }

    /**
     * Makes the layout take the taps that land on it (BaseNativeVideoLayout).
     */
    void setUpTouchHandling();

    /**
     * Hears a layout's life in its container.
     */
    interface Listener {

        void onAttached(NativeVideoLayout layout);

        /**
         * The state is the bundle the layout saves, or null when there is none.
         */
        void onDetached(Bundle state);

        void onWidthChanged();

        void onLayoutChanged();

        /**
         * The page has no slot for the ad.
         */
        void onNoSlotAvailable(Bundle state);
    }
}
