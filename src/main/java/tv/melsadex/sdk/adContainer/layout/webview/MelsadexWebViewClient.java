/*
 * Wraps an optional external WebViewClient so that SDK code can watch page events while the app's
 * own client keeps working. For most callbacks the external client, when one is given, replaces
 * the base WebViewClient behaviour. The page-load callbacks run both. Page start, page finish,
 * scale change and URL overrides also notify the WebViewStateListener. Both collaborators are
 * fixed in the constructor and either may be null, in which case its calls are skipped.
 */
package tv.melsadex.sdk.adContainer.layout.webview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import unnamed.WebViewStateListener;

public class MelsadexWebViewClient extends WebViewClient {

    private static final String LOG_TAG = "MelsadexWebViewClient";

    /**
     * Receives page start, page finish, scale and URL-override events. When null, those events
     * reach only the external client or the base class.
     */
    private WebViewStateListener mWebViewStateListener;
    /**
     * App-supplied client that takes over each callback it is given here. When null, the base
     * WebViewClient behaviour is used instead.
     */
    private WebViewClient mExternalWebViewClient;

    /**
     * Form with no external client, so every delegated callback falls back to the base
     * WebViewClient.
     */
    public MelsadexWebViewClient(WebViewStateListener mWebViewStateListener) {
        this(mWebViewStateListener, null);
    }

    public MelsadexWebViewClient(WebViewStateListener mWebViewStateListener, WebViewClient mExternalWebViewClient) {
        this.mWebViewStateListener = mWebViewStateListener;
        this.mExternalWebViewClient = mExternalWebViewClient;
    }

    /**
     * Same pattern as the delegating callbacks below: when an external client exists, it alone
     * gets the call and the base implementation is skipped, so its behaviour fully replaces the
     * default.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.doUpdateVisitedHistory(view, url, isReload);
        } else {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onFormResubmission(view, dontResend, resend);
        } else {
            super.onFormResubmission(view, dontResend, resend);
        }
    }

    /**
     * Unlike the delegating callbacks, the base implementation always runs first and the external
     * client is called in addition.
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onLoadResource(view, url);
        }
    }

    /**
     * Order is listener, then external client, then base, so the listener sees the finished page
     * before the external client does.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (mWebViewStateListener != null) {
            mWebViewStateListener.onPageFinished(view, url);
        }
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onPageFinished(view, url);
        }
        super.onPageFinished(view, url);
    }

    /**
     * Here the base runs first, then the listener, then the external client. The listener's form
     * of the call drops the favicon.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mWebViewStateListener != null) {
            mWebViewStateListener.onPageStarted(view, url);
        }
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onPageStarted(view, url, favicon);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onReceivedClientCertRequest(view, request);
        } else {
            super.onReceivedClientCertRequest(view, request);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
        } else {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onReceivedLoginRequest(view, realm, account, args);
        } else {
            super.onReceivedLoginRequest(view, realm, account, args);
        }
    }

    /**
     * With an external client, that client alone decides the outcome of the SSL error. Without
     * one, the base WebViewClient cancels the load by default.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onReceivedSslError(view, handler, error);
        } else {
            super.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * The listener hears of every scale change, but without the old or new scale. It is notified
     * before the external client or the base class handles the change.
     */
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        if (mWebViewStateListener != null) {
            mWebViewStateListener.onScaleChanged();
        }
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onScaleChanged(view, oldScale, newScale);
        } else {
            super.onScaleChanged(view, oldScale, newScale);
        }
    }

    @Override
    @Deprecated
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
        } else {
            super.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onUnhandledInputEvent(WebView view, InputEvent event) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onUnhandledInputEvent(view, event);
        } else {
            super.onUnhandledInputEvent(view, event);
        }
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        if (mExternalWebViewClient != null) {
            mExternalWebViewClient.onUnhandledKeyEvent(view, event);
        } else {
            super.onUnhandledKeyEvent(view, event);
        }
    }

    /**
     * Returns whatever the external client returns. A null response lets the WebView load the
     * resource itself, and null is also what the base class returns.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return mExternalWebViewClient != null
                ? mExternalWebViewClient.shouldInterceptRequest(view, request)
                : super.shouldInterceptRequest(view, request);
    }

    /**
     * Older URL-only form of the same interception, delegated the same way.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return mExternalWebViewClient != null
                ? mExternalWebViewClient.shouldInterceptRequest(view, url)
                : super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        return mExternalWebViewClient != null
                ? mExternalWebViewClient.shouldOverrideKeyEvent(view, event)
                : super.shouldOverrideKeyEvent(view, event);
    }

    /**
     * The listener is always notified but has no say in the result, and the base class is never
     * consulted. Returns true, so the WebView does not load the URL, only when an external client
     * exists and returns true; otherwise false lets the WebView navigate.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (mWebViewStateListener != null) {
            mWebViewStateListener.shouldOverrideUrlLoading(view, url);
        }
        return mExternalWebViewClient != null
                && mExternalWebViewClient.shouldOverrideUrlLoading(view, url);
    }
}
