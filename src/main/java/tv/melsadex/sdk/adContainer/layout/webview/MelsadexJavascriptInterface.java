package tv.melsadex.sdk.adContainer.layout.webview;

import android.webkit.JavascriptInterface;

public interface MelsadexJavascriptInterface {

    /**
     * Callback called from within the Web page.
     * It can be used to get information about the position and size of your
     * webview in the page.
     *
     * @param top Top position in document
     * @param left Left position in document
     * @param bottom Bottom position in document
     * @param right Right position in document
     * @param pixelRatio Screen pixel ratio
     */
    @JavascriptInterface
    void onInitialContainerPosition(int top, int left, int bottom, int right, float pixelRatio);

    /**
     * Notifies the SDK that no slot is available for a Melsadex video
     */
    @JavascriptInterface
    void handleNoSlotAvailable();

    /**
     * Notifies the SDK that the tag finished processing and may call optional callback on us.
     * SDK isn't ready until this callback is called.
     */
    @JavascriptInterface
    void onMelsadexJsLibReady();

    /**
     * Callback called from within the Web page.
     * It can be used to get information about the position and size of your
     * webview in the page.
     *
     * @param placeholderTop Top position in document
     */
    @JavascriptInterface
    void onPlaceholderOffsetComputed(int placeholderTop);

    /**
     * Notifies the SDK that the ad placeholder starts hiding.
     */
    @JavascriptInterface
    void onPlaceholderStartHide();

    /**
     * Notifies the SDK that the ad placeholder starts showing.
     */
    @JavascriptInterface
    void onPlaceholderStartShow();

}
