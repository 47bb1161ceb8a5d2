/*
 * Bridges a publisher's WebView and the native ad layer. setup installs a MelsadexWebViewClient
 * wrapper, exposes this object to page script and registers a scroll callback. Each page finish
 * injects the bootstrap until the page script calls onMelsadexJsLibReady. From then on the
 * placeholder commands run window.utils functions through javascript: URLs posted to the UI
 * thread. Page geometry is scaled by the pixel ratio and, together with scroll offsets, sent to
 * the NativeViewProxyListener as on-screen rectangles. clean detaches from the WebView for good,
 * while reset only returns the proxy to its pre-ready state.
 */
package tv.melsadex.sdk.adContainer.layout.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexLog;
import tv.melsadex.sdk.publisher.MelsadexObservableWebView;

import unnamed.MelsadexBootstrap;
import unnamed.WebViewStateListener;

/**
 *  Internal class to manage webview proxy calls
 */
@SuppressWarnings("unused")
public class NativeWebViewProxy
        implements WebViewStateListener, MelsadexJavascriptInterface, MelsadexObservableWebView.ScrollChangedCallback {

    /**
     * Name under which setup exposes this object to page script. clean removes the interface by
     * the same name, so the two must match.
     */
    public static final String JAVASCRIPT_INTERFACE_TAG = "MelsadexSDK";

    private static final String LOG_TAG = "NativeWebViewProxy";
    /**
     * Every call into window.utils is skipped until this is true. Only onMelsadexJsLibReady sets it,
     * on the bridge thread, and reset clears it. Volatile, as the main thread reads it.
     */
    private volatile boolean melsadexJsLibReady = false;
    /**
     * Null until reset or the setter assigns it. A null state equals neither Error nor
     * NetworkFiltered, so injection and readiness proceed before any state is set.
     */
    private WebViewPresentationState state;
    /**
     * Placed verbatim between single quotes in the insertPlaceholder script. Null is sent as an
     * empty selector.
     */
    private String mSelector;
    private ViewGroup mViewGroup;
    private WebView mWebView;
    private WebViewClient mExternalWebViewClient;
    private MelsadexWebViewClient mMelsadexWebViewClient;
    /**
     * Last vertical scroll offset from onScroll. It is subtracted from initialY when the inserted
     * placeholder is reported, so that position is relative to the current viewport.
     */
    private int mLastTop;
    private final MelsadexConfiguration mMelsadexConfiguration;

    /**
     * setProxyListener must be called before the page script or client callbacks arrive.
     * handleNoSlotAvailable, onPlaceholderStartShow, onScaleChanged, onMelsadexJsLibReady and
     * shouldOverrideUrlLoading call it without a null check.
     */
    private NativeViewProxyListener mProxyListener;

    /**
     * Stays false until the page reports geometry through either position callback. Until then
     * onScroll only records mLastTop.
     */
    private volatile boolean geometryReceived = false;
    /**
     * Set by onInitialContainerPosition in WebView pixels. onPlaceholderOffsetComputed overwrites
     * initialY with the value it receives, unscaled.
     */
    private int initialX, initialY;
    private int initialHeight, initialWidth;

    /**
     * Nothing is attached to the WebView yet, apart from enabling JavaScript. The wrapping client
     * gets this object as its state listener, and setup installs it later.
     */
    public NativeWebViewProxy(WebView webView, ViewGroup viewGroup, MelsadexConfiguration melsadexConfiguration,
                              WebViewClient externalWebViewClient) {
        mWebView = webView;
        mViewGroup = viewGroup;
        mMelsadexConfiguration = melsadexConfiguration;
        mLastTop = 0;
        mExternalWebViewClient = externalWebViewClient;
        mMelsadexWebViewClient = new MelsadexWebViewClient(this, mExternalWebViewClient);
        if (mWebView != null) {
            mWebView.getSettings().setJavaScriptEnabled(true);
        }
    }

    /**
     * True when the calling thread is the thread of the main Looper. clean uses it to decide
     * whether WebView calls may be made.
     */
    private boolean isOnMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Detaches from the WebView. The external client and scroll callback are restored, and the
     * script interface removed, only on the main thread; elsewhere those steps are skipped. Any
     * RuntimeException is swallowed, so both references always end up null. After this, every
     * method that checks mWebView does nothing.
     */
    public void clean() {
        if (mWebView != null) {
            try {
                mMelsadexWebViewClient = null;
                if (isOnMainThread()) {
                    if (mExternalWebViewClient != null) {
                        try {
                            // Puts the app's own client back in place of the wrapper. A
                            // ClassCastException is only logged, and the remaining detach steps
                            // still run.
                            mWebView.setWebViewClient(mExternalWebViewClient);
                        } catch (ClassCastException ce) {
                            MelsadexLog.info(LOG_TAG,
                                    "Unable to set external WebViewClient to the WebView on cleaning proxy");
                        }
                    }

                    if (mWebView instanceof MelsadexObservableWebView) {
                        ((MelsadexObservableWebView) mWebView).setOnScrollChangedCallback(null);
                    }
                    mWebView.removeJavascriptInterface(JAVASCRIPT_INTERFACE_TAG);
                }
            } catch (RuntimeException e) {
                // ignored
            }
        }
        mWebView = null;
        mViewGroup = null;
    }

    /**
     * Shared pattern of the window.utils commands: nothing happens before readiness or without a
     * WebView. The WebView's context must be an Activity, since the cast runs on the caller's
     * thread outside any try. The script runs later on the UI thread. mWebView is read again
     * inside the Runnable, so if clean ran in between, the resulting exception is caught and
     * logged.
     */
    public void getTargetGeometry() {
        if (!melsadexJsLibReady) {
            return;
        }
        if (mWebView == null || mWebView.getContext() == null) {
            return;
        }
        ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mWebView.loadUrl("javascript:window.utils.getCoordinate();");
                } catch (Exception e) {
                    MelsadexLog.error(LOG_TAG, "Unable to getCoordinate, the WebView may have been deallocated.");
                }
            }
        });
    }

    /**
     * Runs on the bridge thread. The error is logged even after clean, but the listener is told
     * only when a WebView with a context remains, and then on the UI thread.
     */
    @Override
    @JavascriptInterface
    public void handleNoSlotAvailable() {
        MelsadexLog.error(LOG_TAG, "Not slot available for Melsadex Video : ");
        if (mWebView == null || mWebView.getContext() == null) {
            return;
        }

        ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProxyListener.onNoSlotAvailable();
            }
        });
    }

    /**
     * Runs window.utils.hidePlaceholder() on the UI thread, under the same readiness and WebView
     * checks as the other commands.
     */
    public void hidePlaceholder() {
        if (!melsadexJsLibReady) {
            return;
        }
        if (mWebView == null || mWebView.getContext() == null) {
            return;
        }
        ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mWebView.loadUrl("javascript:window.utils.hidePlaceholder();");
                } catch (Exception e) {
                    MelsadexLog.error(LOG_TAG, "Unable to hidePlaceholder, the WebView may have been deallocated.");
                }
            }
        });
    }

    /**
     * Animated form of hidePlaceholder, with the same guards. No duration is passed.
     */
    public void hidePlaceholderWithAnimation() {
        if (!melsadexJsLibReady) {
            return;
        }
        if (mWebView == null || mWebView.getContext() == null) {
            return;
        }
        ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mWebView.loadUrl("javascript:window.utils.hidePlaceholderWithAnimation();");
                } catch (Exception e) {
                    MelsadexLog.error(LOG_TAG, "Unable to hidePlaceholderWithAnimation, the WebView may have been deallocated.");
                }
            }
        });
    }

    /**
     * Inserts the placeholder with a label size of 0.
     */
    public void insertPlaceholder() {
        insertPlaceholder(0);
    }

    /**
     * mSelector is read on the caller's thread to pick the branch and read again inside the
     * Runnable. For example, with no selector and labelSize 20, the page gets
     * insertPlaceholder({'selector':'', 'labelSize':20}).
     */
    public void insertPlaceholder(final int labelSize) {
        if (!melsadexJsLibReady) {
            return;
        }
        if (mWebView == null || mWebView.getContext() == null) {
            return;
        }

        if (mSelector == null) {
            ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWebView.loadUrl("javascript:window.utils.insertPlaceholder({'selector':'', 'labelSize':" + labelSize + "});");
                    } catch (Exception e) {
                        MelsadexLog.error(LOG_TAG, "Unable to insertPlaceholder, the WebView may have been deallocated.");
                    }
                }
            });
        } else {
            ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mWebView.loadUrl("javascript:window.utils.insertPlaceholder({'selector':'" + mSelector + "', 'labelSize':" + labelSize + "});");
                    } catch (Exception e) {
                        MelsadexLog.error(LOG_TAG,
                                "Unable to insertPlaceholder, the WebView may have been deallocated.");
                    }
                }
            });
        }
    }

    /**
     * Scales page units to WebView pixels, and each cast truncates. For example, top 100, left 10,
     * bottom 350, right 330 and ratio 2.0 give initialX 20, initialY 200, height 500 and width
     * 640. A left of 3 at ratio 1.5 gives 4.5, stored as 4.
     */
    @Override
    @JavascriptInterface
    public void onInitialContainerPosition(int top, int left, int bottom, int right, float pixelRatio) {
        initialX = (int) (left * pixelRatio);
        initialY = (int) (top * pixelRatio);
        initialHeight = (int) ((bottom - top) * pixelRatio);
        initialWidth = (int) ((right - left) * pixelRatio);

        MelsadexLog.debug(LOG_TAG,
                "onInitialContainerPosition : InitialContainerPosition: " + "top:" + top + " left:" + left
                        + " right:" + right + " height:" + initialHeight + " width:" + initialWidth + " pixelRatio:"
                        + pixelRatio + " bottom: " + bottom);

        String logOutput = "Output Position: top:" + initialY + " left:" + initialX + " height:" + initialHeight
                + " width:" + initialWidth + " pixelRatio:" + pixelRatio;

        if (mWebView != null) {
            logOutput += " scrollPosition: " + mWebView.getScrollY();
        }

        MelsadexLog.debug(LOG_TAG, logOutput);

        // Set before the listener is notified, so scroll events start forwarding geometry from
        // this point on.
        geometryReceived = true;

        if (mProxyListener != null && mWebView != null && mWebView.getContext() != null) {
            ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // mLastTop is read when the Runnable runs. With initialY 200 and a scroll of
                    // 150, the listener gets y 50.
                    mProxyListener.onPlaceholderInserted(initialX, initialY - mLastTop, initialWidth, initialHeight);
                }
            });
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {

        // A blank page cannot hold the bootstrap, so nothing is injected for it.
        if (url.equals("about:blank")) {
            MelsadexLog.warning(LOG_TAG, "onPageFinished with about:blank url cannot inject bootstrap, url:" + url);
            return;
        }

        // Injects on every page finish while not ready, unless the state is NetworkFiltered. A
        // reload before onMelsadexJsLibReady therefore injects again.
        if (!melsadexJsLibReady && state != WebViewPresentationState.NetworkFiltered) {
            MelsadexLog.info(LOG_TAG, "onPageFinished injectMelsadexBootstrap " + url);
            MelsadexBootstrap.inject(mWebView);
        } else {
            MelsadexLog.debug(LOG_TAG, "onPageFinished JS Ready");
        }
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        MelsadexLog.debug(LOG_TAG, "onPageStarted : " + url);
    }

    /**
     * Updates only the vertical offset and marks geometry as received. The listener is not
     * notified; the value first appears in the next onScroll report.
     */
    @Override
    @JavascriptInterface
    public void onPlaceholderOffsetComputed(int placeholderOffset) {
        geometryReceived = true;
        initialY = placeholderOffset;
    }

    @Override
    @JavascriptInterface
    public void onPlaceholderStartHide() {
        MelsadexLog.debug(LOG_TAG, "onPlaceholderStartHide");
    }

    @Override
    @JavascriptInterface
    public void onPlaceholderStartShow() {
        MelsadexLog.debug(LOG_TAG, "onPlaceholderStartShow");

        // Unlike the position callbacks, this calls the listener directly on the bridge thread
        // rather than posting it to the UI thread.
        mProxyListener.onPlaceholderStartShow();
    }

    /**
     * Forwarded from MelsadexWebViewClient.onScaleChanged, which passes no scale values.
     */
    @Override
    public void onScaleChanged() {
        mProxyListener.onScaleChanged();
    }

    @Override
    public void onScroll(final int l, final int t) {
        // Recorded before the guard, so a later onInitialContainerPosition subtracts the current
        // offset even when no geometry has arrived yet.
        mLastTop = t;
        if (mViewGroup == null || !geometryReceived) {
            return;
        }


        if (mProxyListener != null && mWebView != null && mWebView.getContext() != null) {
            ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Offsets the stored page position by the scroll. For example, initialX 20 and
                    // initialY 200 scrolled to (0, 150) report (20, 50), with size unchanged.
                    mProxyListener
                            .onWebViewScroll(initialX - l, initialY - t, initialWidth, initialHeight);
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public void onMelsadexJsLibReady() {
        if (mWebView != null && mWebView.getContext() != null) {
            ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MelsadexLog.debug(LOG_TAG, "Melsadex js ready");
                }
            });
        }

        // Only the first call takes effect until reset clears the flag. In the Error state the
        // flag stays false, so every command and later injection behave as if the page were never
        // ready. onJsReady is called on the bridge thread.
        if (!melsadexJsLibReady && state != WebViewPresentationState.Error) {
            melsadexJsLibReady = true;
            mProxyListener.onJsReady();
        }
    }

    /**
     * Runs window.utils.removePlaceholder() on the UI thread, with the same guards as the other
     * commands.
     */
    public void removePlaceholder() {
        if (!melsadexJsLibReady) {
            return;
        }
        if (mWebView == null || mWebView.getContext() == null) {
            return;
        }
        ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mWebView.loadUrl("javascript:window.utils.removePlaceholder();");
                } catch (Exception e) {
                    MelsadexLog.error(LOG_TAG,
                            "Unable to removePlaceholder, the WebView may have been deallocated.");
                }
            }
        });
    }

    /**
     * Keeps the WebView, the installed client and the script interface, but removes the scroll
     * callback, so onScroll stays silent until setup runs again. The Preparing state lets the next
     * page finish inject the bootstrap again.
     */
    public void reset() {
        geometryReceived = false;
        melsadexJsLibReady = false;
        mLastTop = 0;
        setWebViewPresentationState(WebViewPresentationState.Preparing);

        if (mWebView instanceof MelsadexObservableWebView) {
            ((MelsadexObservableWebView) mWebView).setOnScrollChangedCallback(null);
        }
    }

    public void setProxyListener(NativeViewProxyListener listener) {
        mProxyListener = listener;
    }

    /**
     * Takes effect on the next insertPlaceholder, including one already posted but not yet run.
     */
    public void setSelector(String selector) {
        mSelector = selector;
    }

    /**
     * Error blocks onMelsadexJsLibReady, and NetworkFiltered blocks bootstrap injection. No other
     * state changes behaviour in this class.
     */
    protected void setWebViewPresentationState(WebViewPresentationState newState) {
        state = newState;
        if (state == WebViewPresentationState.Error) {
            MelsadexLog.error(LOG_TAG,
                    "Error happened when placing the placeholder in the WebView. Maybe no slot is availabe ? ");
        } else {
            MelsadexLog.info(LOG_TAG, "Transitioned to state " + newState);
        }
    }

    /**
     * Installs the wrapper client, then the script interface, then the scroll callback. The
     * interface is added even when the client cannot be set.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void setup() {
        if (mWebView != null) {
            MelsadexLog.debug(LOG_TAG, "setup proxy on " + mWebView.getUrl());
            try {
                mWebView.setWebViewClient(mMelsadexWebViewClient);
            } catch (ClassCastException ce) {
                MelsadexLog.warning(LOG_TAG, "Unable to set internal WebViewClient, " +
                      "you should call MelsadexNativeVideo.getWebViewClientListener() from your own specific WebViewClient object");
            }
            mWebView.addJavascriptInterface(this, JAVASCRIPT_INTERFACE_TAG);

            if (mWebView instanceof MelsadexObservableWebView) { // ObservableWebView
                ((MelsadexObservableWebView) mWebView).setOnScrollChangedCallback(this);
            }
        } else {
            MelsadexLog.warning(LOG_TAG, "Unable to setup proxy, null WebView.");
        }
    }

    /**
     * Called from MelsadexWebViewClient for each URL override. When the configuration is muted,
     * nothing changes. Otherwise the listener is told and the proxy detaches itself through clean.
     */
    @Override
    public void shouldOverrideUrlLoading(WebView view, String url) {
        if (mMelsadexConfiguration != null && mMelsadexConfiguration.muted) {
            MelsadexLog.info(LOG_TAG, "shouldOverrideUrlLoading ignored, url:" + url);
        } else {
            MelsadexLog.debug(LOG_TAG, "shouldOverrideUrlLoading url:" + url);
            mProxyListener.onUrlChanged();
            clean();
        }
    }

    public void showPlaceholder() {
        if (!melsadexJsLibReady) {
            return;
        }
        if (mWebView == null || mWebView.getContext() == null) {
            return;
        }
        ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mWebView.loadUrl("javascript:window.utils.showPlaceholder();");
                } catch (Exception e) {
                    MelsadexLog.error(LOG_TAG, "Unable to showPlaceholder, the WebView may have been deallocated.");
                }
            }
        });
    }

    /**
     * The duration becomes a CSS-style timing string. For example, 300 gives
     * showPlaceholderWithAnimation('300ms linear').
     */
    public void showPlaceholderWithAnimation(final int duration) {
        if (!melsadexJsLibReady) {
            return;
        }
        if (mWebView == null || mWebView.getContext() == null) {
            return;
        }
        ((Activity)mWebView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mWebView.loadUrl("javascript:window.utils.showPlaceholderWithAnimation('" + duration + "ms" + " linear');");
                } catch (Exception e) {
                    MelsadexLog.error(LOG_TAG,
                            "Unable to showPlaceholderWithAnimation, the WebView may have been deallocated.");
                }
            }
        });

    }

    /**
     * Within this class only reset assigns a value, Preparing. Every other value arrives through
     * the protected setter.
     */
    public enum WebViewPresentationState {
        Preparing, WebReadyNoAd, AdReadyNoWeb, ReadyToPlay, Playing, Error, Finished, NetworkFiltered
    }

}
