package unnamed;

import android.webkit.WebView;

import tv.melsadex.sdk.adContainer.layout.webview.NativeWebViewProxy;

/**
 * The page side of the web placement. inject() runs a script in the page that defines
 * window.utils, the calls NativeWebViewProxy makes (insertPlaceholder, getCoordinate,
 * show/hide/removePlaceholder), and answers through the "MelsadexSDK" bridge: it reports ready
 * at once, then the placeholder's place in the document (CSS pixels plus the pixel ratio), its
 * moves on resize (device pixels), the start of each show and hide, and a page with no slot.
 * The placeholder goes after the element the selector names, or after the first paragraph; it is
 * as high as a 16:9 video at its width plus the label, and opens and closes by its height.
 */
public class MelsadexBootstrap {

    private static final String SCRIPT = ""
            + "(function () {\n"
            + "  var sdk = window." + NativeWebViewProxy.JAVASCRIPT_INTERFACE_TAG + ";\n"
            + "  var placeholder = null, fullHeight = 0;\n"
            + "  function ratio() { return window.devicePixelRatio || 1; }\n"
            + "  function documentTop() { return placeholder.getBoundingClientRect().top + window.pageYOffset; }\n"
            + "  function report() {\n"
            + "    if (!placeholder) return;\n"
            + "    var box = placeholder.getBoundingClientRect(), top = Math.round(documentTop());\n"
            + "    var left = Math.round(box.left + window.pageXOffset);\n"
            + "    sdk.onInitialContainerPosition(top, left, top + fullHeight, left + Math.round(box.width), ratio());\n"
            + "  }\n"
            + "  function setHeight(height, transition, show) {\n"
            + "    if (!placeholder) return;\n"
            + "    placeholder.style.transition = transition ? 'height ' + transition : '';\n"
            + "    placeholder.style.height = height + 'px';\n"
            + "    if (show) sdk.onPlaceholderStartShow(); else sdk.onPlaceholderStartHide();\n"
            + "  }\n"
            + "  window.utils = {\n"
            + "    insertPlaceholder: function (options) {\n"
            + "      window.utils.removePlaceholder();\n"
            + "      var anchor = document.querySelector(options.selector || 'p');\n"
            + "      if (!anchor) { sdk.handleNoSlotAvailable(); return; }\n"
            + "      placeholder = document.createElement('div');\n"
            + "      placeholder.style.height = '0px';\n"
            + "      placeholder.style.overflow = 'hidden';\n"
            + "      anchor.parentNode.insertBefore(placeholder, anchor.nextSibling);\n"
            + "      fullHeight = Math.round(placeholder.offsetWidth * 9 / 16) + options.labelSize;\n"
            + "      report();\n"
            + "    },\n"
            + "    getCoordinate: report,\n"
            + "    showPlaceholder: function () { setHeight(fullHeight, null, true); },\n"
            + "    showPlaceholderWithAnimation: function (transition) { setHeight(fullHeight, transition, true); },\n"
            + "    hidePlaceholder: function () { setHeight(0, null, false); },\n"
            + "    hidePlaceholderWithAnimation: function () { setHeight(0, '300ms linear', false); },\n"
            + "    removePlaceholder: function () {\n"
            + "      if (placeholder) placeholder.parentNode.removeChild(placeholder);\n"
            + "      placeholder = null;\n"
            + "    }\n"
            + "  };\n"
            + "  window.addEventListener('resize', function () {\n"
            + "    if (placeholder) sdk.onPlaceholderOffsetComputed(Math.round(documentTop() * ratio()));\n"
            + "  });\n"
            + "  sdk.onMelsadexJsLibReady();\n"
            + "})();";

    /**
     * The WebView needs JavaScript on and the bridge added (NativeWebViewProxy.setup).
     */
    public static void inject(WebView webView) {
        webView.evaluateJavascript(SCRIPT, null);
    }
}
