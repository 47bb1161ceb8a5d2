/*
 * Callbacks from the web view proxy to the native layout: script readiness, placeholder geometry,
 * scrolling and page changes.
 */
package tv.melsadex.sdk.adContainer.layout.webview;

public interface NativeViewProxyListener {
    void onJsReady();
    void onPlaceholderStartShow();
    void onNoSlotAvailable();
    void onPlaceholderInserted( int left, int top, int width, int height );
    void onScaleChanged();
    void onUrlChanged();
    void onWebViewScroll(int left, int top, int width, int height);
}
