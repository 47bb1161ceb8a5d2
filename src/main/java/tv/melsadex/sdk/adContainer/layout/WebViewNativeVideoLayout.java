/*
 * Overlays a native video ad view on a WebView, anchored to a placeholder slot that page script
 * inserts into the page. initialize builds a NativeWebViewProxy that calls back through
 * NativeViewProxyListener: onJsReady asks for the placeholder, onPlaceholderInserted stores its
 * geometry and then either adds this view to an enclosing container or moves it, and
 * onWebViewScroll shifts the margins as the page scrolls. Show, hide and remove commands to the
 * proxy are dropped until jsReady is set. Touches on the overlay go to the configured container or
 * become WebView scrolling, so the page keeps scrolling under the ad.
 */
package tv.melsadex.sdk.adContainer.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import tv.melsadex.sdk.adContainer.layout.webview.NativeViewProxyListener;
import tv.melsadex.sdk.adContainer.layout.webview.NativeWebViewProxy;
import tv.melsadex.sdk.adContainer.layout.webview.MelsadexJavascriptInterface;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexLog;
import tv.melsadex.sdk.publisher.MelsadexObservableWebView;

import unnamed.TouchHandler;
import unnamed.TouchListener;
import unnamed.WebViewClientListener;
import unnamed.ViewUtils;

public class WebViewNativeVideoLayout extends AnimatedNativeVideoLayout implements NativeViewProxyListener {
    private WebView webView;
    private MelsadexConfiguration configuration;
    private NativeWebViewProxy webViewProxy;
    protected int orientation;
    private float touchStartY;
    /**
     * Volatile, so a true written by the proxy callback is visible to any thread that later reads
     * it.
     */
    private volatile boolean jsReady;
    private boolean requestShowPlaceholderOnInsert;
    private boolean placeholderInserted;
    /**
     * Last placeholder geometry reported by the proxy; onAttachedToWindow applies it as margins,
     * and release sets it back to 0.
     */
    private int placeholderTop;
    protected TouchHandler touchHandler;
    protected TouchListener touchListener;
    private int placeholderWidth;
    private int placeholderHeight;
    private int placeholderLeft;

    public WebViewNativeVideoLayout(Context context) {
        super(context);
    }

    /**
     * Walks upward from the given view's parent, so the view itself is never returned; reaching
     * the top without a match gives null.
     */
    private ViewGroup findParentContainer(ViewGroup parent) {
        parent = (ViewGroup) parent.getParent();

        // A configured videoContainer skips the walk; ScrollView is rejected explicitly because it
        // is itself a FrameLayout subclass.
        if (configuration.videoContainer == null) {
            // Walk up until a FrameLayout or RelativeLayout that is not a ScrollView is found
            while ((!(parent instanceof FrameLayout) && !(parent instanceof RelativeLayout)) || parent instanceof ScrollView) {

                if (parent.getParent() != null) {
                    parent = (ViewGroup) parent.getParent();
                } else {
                    return null;
                }
            }

            return parent;
        } else {
            parent = configuration.videoContainer;
            return parent;
        }

    }

    /**
     * Turns a placeholder rectangle into margins and measuring heights: optimalHeight is the full
     * height, while videoContainerOptimalHeight leaves room for a visible mention text, e.g.
     * height 400 with a 40 px mention gives 360. The right margin repeats the left one, so a
     * MATCH_PARENT width stays equally inset on both sides.
     */
    private void updatePlacement(int left, int top, int width, int height) {
        optimalHeight = height;
        videoContainerOptimalHeight = optimalHeight;
        MelsadexLog.debug("WebViewNativeVidLayout", "given : top:" + top + " width:" + width + " height:" + height);

        if (mentionTextView != null && mentionTextView.getVisibility() != View.GONE) {
            videoContainerOptimalHeight = videoContainerOptimalHeight - ViewUtils.measureHeight(mentionTextView);
        }

        getMarginLayoutParams().leftMargin = left;
        getMarginLayoutParams().topMargin = top;
        getMarginLayoutParams().rightMargin = left;

        MelsadexLog.debug("WebViewNativeVidLayout", "left:" + left + " topMargin:" + top + " mVideoContainerOptimalHeight:" + videoContainerOptimalHeight + " mOptimalHeight" + optimalHeight);
        requestLayout();

        if (layoutListener != null) {
            layoutListener.onLayoutChanged();
        }
    }

    private void setupProxy() {
        webViewProxy.setup();
    }

    /**
     * The geometry arrives later through onPlaceholderInserted, which shows the placeholder
     * because of the flag set here.
     */
    private void updatePositionFromJs() {
        MelsadexLog.debug("WebViewNativeVidLayout", "updatePositionFromJsGeometry");
        requestShowPlaceholderOnInsert = true;
        webViewProxy.getTargetGeometry();
    }

    /**
     * Hooks a running animation so that its end collapses the view before the animation is
     * cleared, then hides the page placeholder at once.
     */
    @Override
    public void reset() {
        super.reset();
        MelsadexLog.debug("WebViewNativeVidLayout", "resetView");
        if (getAnimation() != null) {
            getAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setCollapsed();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            clearAnimation();
        }
        hidePlaceholder(false);
    }

    /**
     * Opens the page placeholder, animated, as the expand animation starts; listener must not be
     * null because every callback is passed straight to it.
     */
    @Override
    public void animateExpand(final Animation.AnimationListener listener) {

        super.animateExpand(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                showPlaceholder(true);
                listener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                listener.onAnimationRepeat(animation);
            }
        });
    }

    /**
     * Creates webViewProxy, so it must run before any method that uses the proxy; jsReady is
     * cleared so commands wait for the new page's script.
     */
    public void initialize(WebView webView, MelsadexConfiguration configuration, WebViewClient webViewClient) {
        super.loadDensity();

        jsReady = false;
        this.webView = webView;
        this.configuration = configuration;

        this.orientation = getOrientation();

        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setClipChildren(true);

        webViewProxy = new NativeWebViewProxy(this.webView, this, this.configuration, webViewClient);
        webViewProxy.setProxyListener(this);
        setupProxy();
        if (this.configuration != null && this.configuration.publisherId != null) {
            webViewProxy.setSelector(this.configuration.publisherId);
        }
    }

    /**
     * Removes the page placeholder before the proxy is cleaned, then clears the stored geometry so
     * a later insertion starts from zero.
     */
    @Override
    public void release() {
        super.release();
        removePlaceholder();
        webViewProxy.clean();

        requestShowPlaceholderOnInsert = false;
        touchListener = null;
        placeholderInserted = false;
        placeholderHeight = 0;
        placeholderWidth = 0;
        placeholderTop = 0;
        placeholderLeft = 0;

    }

    /**
     * The animated variant uses this layout's own animation duration, so the page gap and the view
     * move together.
     */
    public void showPlaceholder(boolean animated) {
        if (jsReady) {
            if (animated) {
                webViewProxy.showPlaceholderWithAnimation(getAnimationDuration());
            } else {
                webViewProxy.showPlaceholder();
            }
        }
    }

    @Override
    public void updateSize() {
    }

    public void hidePlaceholder(boolean animated) {
        if (jsReady) {
            if (animated) {
                webViewProxy.hidePlaceholderWithAnimation();
            } else {
                webViewProxy.hidePlaceholder();
            }
        }
    }

    @Override
    public void checkSizeChange() {
        super.checkSizeChange();

        if (jsReady && orientation != getOrientation()) {
            orientation = getOrientation();
            scheduleGeometryUpdate(false);
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one, such as the main thread; the request runs 300 ms later.
     */
    public void scheduleGeometryUpdate(boolean force) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestShowPlaceholderOnInsert = true;
                updatePositionFromJs();
            }
        }, 300);
    }

    /**
     * touchHandler exists only after setTouchListener, so that call must come first.
     */
    @Override
    public void onDetachedFromContainer() {
        touchListener = null;
        touchHandler.detach();
    }

    public MelsadexObservableWebView.ScrollChangedCallback getScrollListener() {
        return webViewProxy;
    }

    /**
     * Returns null until initialize has supplied a WebView.
     */
    public MelsadexJavascriptInterface getMelsadexJavascriptInterface() {
        return webView == null ? null : webViewProxy;
    }

    public WebViewClientListener getWebViewClientListener() {
        return webViewProxy;
    }

    public void removePlaceholder() {
        if (jsReady) {
            webViewProxy.removePlaceholder();
        }
    }

    public boolean isPlaceholderInserted() {
        return placeholderInserted;
    }

    /**
     * Attachment follows the addView in onPlaceholderInserted, which is why that branch does not
     * call updatePlacement itself; with no insertion yet all four values are 0.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The proxy already reports the placeholder top relative to the scrolled view (page top
        // 900 at scroll 300 arrives as 600), so it is used as given, like later insertions.
        updatePlacement(placeholderLeft, placeholderTop, placeholderWidth, placeholderHeight);
    }

    /**
     * Copies each event to the configured container with Y moved into container coordinates: raw Y
     * 800 over a container whose top is at 200 becomes 600, while X stays relative to this view.
     * The ACTION_DOWN Y is kept for the scroll delta in onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (configuration != null && configuration.container != null) {
            MotionEvent e2 = MotionEvent.obtain(e);

            int[] location = new int[2];
            configuration.container.getLocationOnScreen(location);
            e2.setLocation(e.getX(), e2.getRawY() - location[1]);
            configuration.container.onTouchEvent(e2);
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = e.getY();
                break;
        }

        return super.onInterceptTouchEvent(e);
    }

    /**
     * Opens the gate, then asks for the placeholder, passing a visible mention text's height
     * converted from pixels by density: 60 px at density 2.0 gives 30.
     */
    @Override
    public void onJsReady() {
        jsReady = true;
        if (mentionTextView != null && mentionTextView.getVisibility() != View.GONE) {
            webViewProxy.insertPlaceholder((int) (ViewUtils.measureHeight(mentionTextView) / density));
        } else {
            webViewProxy.insertPlaceholder();
        }
    }

    @Override
    public void onNoSlotAvailable() {
        if (layoutListener != null) {
            layoutListener.onNoSlotAvailable(null);
        }
    }

    /**
     * The geometry is stored first because, on the first report, placement is left to
     * onAttachedToWindow after addView; later reports move the attached view directly. With no
     * container found the view stays detached and only an error is logged.
     */
    @Override
    public void onPlaceholderInserted(int left, int top, int width, int height) {
        MelsadexLog.info("WebViewNativeVidLayout", "onPlaceholderInserted"
                + " left:" + Integer.toString(left)
                + " top" + Integer.toString(top)
                + " width" + Integer.toString(width)
                + " height" + Integer.toString(height));

        placeholderInserted = true;
        placeholderHeight = height;
        placeholderLeft = left;
        placeholderTop = top;
        placeholderWidth = width;

        if (mentionTextView != null && mentionTextView.getVisibility() != View.GONE) {
            videoContainerOptimalHeight -= ViewUtils.measureHeight(mentionTextView);
        }

        if (this.getParent() == null) {
            MelsadexLog.debug("WebViewNativeVidLayout", "onPlaceholderInserted: addView");
            ViewGroup viewGroup = findParentContainer(webView);
            if (viewGroup != null) {
                viewGroup.addView(this);
            } else {
                MelsadexLog.error("WebViewNativeVidLayout", "onPlaceholderInserted: Unable to add Ad View to the layout. Is there any FrameLayout as a parent of the WebView ?");
            }
            requestLayout();
        } else {
            updatePlacement(left, top, width, height);
        }

        // A pending request is consumed once: the placeholder is shown without animation and later
        // insertions do not show it again.
        if (requestShowPlaceholderOnInsert) {
            MelsadexLog.debug("WebViewNativeVidLayout", "mRequestShowPlaceholderOnInsert");
            requestShowPlaceholderOnInsert = false;
            showPlaceholder(false);
        }

        if (touchListener != null) {
            touchListener.onPositionChanged();
        }
    }

    @Override
    public void onPlaceholderStartShow() {

    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onScaleChanged() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Without a container, the WebView scrolls by the distance from the ACTION_DOWN point, clamped
     * at the top: start 500 and now 200 scrolls down 300, while -300 at scroll 100 becomes -100.
     * Returning true, as for ACTION_DOWN, keeps the gesture here; forwarded moves and ACTION_UP
     * return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean eventSent = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:

                if (configuration != null && configuration.container != null) {
                    MotionEvent e2 = MotionEvent.obtain(ev);
                    int[] location = new int[2];
                    configuration.container.getLocationOnScreen(location);
                    float y = e2.getRawY() - location[1];
                    e2.setLocation(e2.getX(), y);
                    configuration.container.onTouchEvent(e2);
                    eventSent = false;
                } else {
                    // Scroll the WebView by the drag distance, never above its top
                    int deltaY = (int) ((int) touchStartY - ev.getY());

                    if (webView.getScrollY() + deltaY < 0) {
                        deltaY = -webView.getScrollY();
                    }
                    webView.scrollBy(0, deltaY);
                }

                break;
            case MotionEvent.ACTION_UP:
                eventSent = false;
                break;
        }

        return eventSent;
    }

    /**
     * The overlay is reset and detached on a new page, so the next onPlaceholderInserted adds it
     * again.
     */
    @Override
    public void onUrlChanged() {
        reset();
        if (getParent() != null)
            ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public void onWebViewScroll(int left, int top, int width, int height) {

        ViewGroup.MarginLayoutParams params = getMarginLayoutParams();
        // The proxy passes the placeholder position minus the page scroll, not the raw scroll
        // offsets; it becomes the left and top margins, and right and bottom are kept.
        params.setMargins(left, top, params.rightMargin, params.bottomMargin);
        setLayoutParams(params);

        if (touchListener != null) {
            touchListener.onPositionChanged();
        }
    }

    /**
     * Creates the TouchHandler that onDetachedFromContainer later detaches; the listener is also
     * told of each placement or scroll move.
     */
    @Override
    public void setTouchListener(ViewGroup container, TouchListener touchListener) {
        touchHandler = new TouchHandler(container, touchListener);
        this.touchListener = touchListener;
    }
}
