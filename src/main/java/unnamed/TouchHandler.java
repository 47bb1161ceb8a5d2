package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Watches a scrollable container for scrolling and new layouts and tells its listener that the
 * ad layout inside may have moved.
 */
public class TouchHandler implements ViewTreeObserver.OnScrollChangedListener, View.OnLayoutChangeListener {

    private ViewGroup scrollable;
    private TouchListener listener;

    public TouchHandler(ViewGroup scrollable, TouchListener listener) {
        this.scrollable = scrollable;
        this.listener = listener;
        scrollable.getViewTreeObserver().addOnScrollChangedListener(this);
        scrollable.addOnLayoutChangeListener(this);
    }

    /**
     * Keeps watching the same container for the new listener.
     */
    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    /**
     * Tells the listener now, e.g. after the ad layout changed size.
     */
    public void refresh() {
        if (listener != null) {
            listener.onPositionChanged();
        }
    }

    /**
     * Stops watching the container; the listener is kept.
     */
    public void detach() {
        if (scrollable != null) {
            scrollable.getViewTreeObserver().removeOnScrollChangedListener(this);
            scrollable.removeOnLayoutChangeListener(this);
        }
    }

    /**
     * Stops watching and forgets both the container and the listener.
     */
    public void release() {
        detach();
        scrollable = null;
        listener = null;
    }

    @Override
    public void onScrollChanged() {
        refresh();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                               int oldRight, int oldBottom) {
        refresh();
    }
}
