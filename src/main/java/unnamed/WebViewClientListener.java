package unnamed;

import android.webkit.WebView;

/**
 * The WebView events the SDK needs from the page. An app that keeps its own WebViewClient forwards
 * these calls from it to the listener that WebViewNativeVideoLayout.getWebViewClientListener()
 * returns.
 */
public interface WebViewClientListener {

    void onPageFinished(WebView webView, String url);

    void onPageStarted(WebView webView, String url);

    void onScaleChanged();

    void shouldOverrideUrlLoading(WebView webView, String url);
}
