/*
 * A WebView that hands each change of its scroll offset to one optional callback, so outside code
 * can follow the page as it scrolls.
 */
package tv.melsadex.sdk.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MelsadexObservableWebView extends WebView {
    private ScrollChangedCallback scrollCallback;

    public interface ScrollChangedCallback {
        void onScroll(int l, int t);
    }

    public MelsadexObservableWebView(Context context) {
        super(context);
    }

    public MelsadexObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MelsadexObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollChangedCallback getOnScrollChangedCallback() {
        return this.scrollCallback;
    }

    /**
     * The superclass handles the change first; only the new offsets are forwarded, the old ones
     * are dropped, and with no callback set nothing is reported.
     */
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (this.scrollCallback != null) {
            this.scrollCallback.onScroll(l, t);
        }
    }

    public void setOnScrollChangedCallback(ScrollChangedCallback scrollChangedCallback) {
        this.scrollCallback = scrollChangedCallback;
    }
}
