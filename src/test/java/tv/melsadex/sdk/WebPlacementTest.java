/*
 * Tests the ad that floats over a WebView page. The SDK injects a script after the page loads, and
 * that script answers through a JavaScript bridge. The ad is then laid out in the WebView's parent
 * at the placeholder's position, scaled to device pixels, and it follows scrolling. The tests call
 * the bridge methods directly and read what the shadow WebView recorded as loaded URLs and
 * evaluated scripts. The xhdpi qualifier gives a density of 2, which the expected pixel values
 * depend on.
 */
package tv.melsadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import it.obvatia.technews.R;
import it.obvatia.technews.Wait;
import tv.melsadex.sdk.adContainer.layout.WebViewNativeVideoLayout;
import tv.melsadex.sdk.adContainer.layout.webview.MelsadexJavascriptInterface;
import tv.melsadex.sdk.publisher.MelsadexConfiguration;
import tv.melsadex.sdk.publisher.MelsadexObservableWebView;
import unnamed.NativeVideoLayout;

/** The ad placed over the placeholder that the injected script puts in a caller's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class WebPlacementTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout root = new FrameLayout(activity);
    private final MelsadexObservableWebView web = new MelsadexObservableWebView(activity);
    /**
     * Listener callbacks in the order they arrive, compared as one string at the end.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The web view must be inside root before initialize, because the ad attaches to the web
     * view's parent; the caller's own client is given back later.
     */
    private WebViewNativeVideoLayout placement(MelsadexConfiguration configuration, WebViewClient own) {
        root.addView(web);
        activity.setContentView(root);
        WebViewNativeVideoLayout ad = new WebViewNativeVideoLayout(activity);
        ad.initialize(web, configuration, own);
        return ad;
    }

    @Test
    public void adFollowsThePagePlaceholder() {
        MelsadexConfiguration configuration = new MelsadexConfiguration();
        // The publisher id is passed on as the CSS selector in insertPlaceholder.
        configuration.publisherId = "#slot";
        WebViewClient own = new WebViewClient();
        WebViewNativeVideoLayout ad = placement(configuration, own);
        ad.setViewHierarchy();
        ((TextView) ad.findViewById(R.id.melsadex_MentionTextView)).setHeight(120);
        ad.setLayoutListener(listener());
        ShadowWebView page = shadowOf(web);
        // Makes loadUrl run the client's page-finished callbacks, which is when the SDK injects
        // its script.
        page.performSuccessfulPageLoadClientCallbacks();
        web.loadUrl("http://127.0.0.1/article");
        Wait.idle();
        assertTrue(page.getLastEvaluatedJavascript().contains("window.utils = {"));

        web.scrollTo(0, 40);
        MelsadexJavascriptInterface bridge = ad.getMelsadexJavascriptInterface();
        bridge.onMelsadexJsLibReady();
        // labelSize 60 is the 120 px mention divided by the density of 2.
        assertEquals("javascript:window.utils.insertPlaceholder({'selector':'#slot', 'labelSize':60});",
                page.getLastLoadedUrl());
        // With scale 2, top 150 maps to 300 px and left 10 to 20 px; the top margin takes off the
        // scroll of 40, giving 260, and after scrolling to 100 it becomes 200.
        bridge.onInitialContainerPosition(150, 10, 330, 310, 2f);
        Wait.idle();
        assertSame(root, ad.getParent());
        assertEquals(20, ad.getMarginLayoutParams().leftMargin);
        assertEquals(300 - 40, ad.getMarginLayoutParams().topMargin);
        web.scrollTo(0, 100);
        Wait.idle();
        assertEquals(200, ad.getMarginLayoutParams().topMargin);

        bridge.handleNoSlotAvailable();
        // After no slot is found, the next navigation leaves the ad detached, hides the
        // placeholder and puts the caller's own WebViewClient back.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/next");
        assertNull(ad.getParent());
        assertEquals("javascript:window.utils.hidePlaceholder();", page.getLastLoadedUrl());
        assertSame(own, page.getWebViewClient());
        // One layout change from the placement, then the no-slot callback.
        assertEquals("[layout, noSlot]", events.toString());
    }

    @Test
    public void pageCommandsWaitForTheScriptAndMutedAdsStayOnNavigation() {
        MelsadexConfiguration configuration = new MelsadexConfiguration();
        configuration.muted = true;
        WebViewNativeVideoLayout ad = placement(configuration, null);
        ShadowWebView page = shadowOf(web);
        page.getWebViewClient().onPageFinished(web, "about:blank");
        // Before the script reports ready, nothing is evaluated or loaded; the command waits.
        ad.showPlaceholder(false);
        assertNull(page.getLastEvaluatedJavascript());
        assertNull(page.getLastLoadedUrl());

        ad.getMelsadexJavascriptInterface().onMelsadexJsLibReady();
        // With no publisher id and no mention built, the selector is empty and the label size is
        // 0.
        assertEquals("javascript:window.utils.insertPlaceholder({'selector':'', 'labelSize':0});",
                page.getLastLoadedUrl());
        ad.getMelsadexJavascriptInterface().onInitialContainerPosition(0, 0, 90, 160, 1f);
        // A muted ad stays attached across navigation, unlike the no-slot case above.
        page.getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/next");
        assertSame(root, ad.getParent());
    }

    private NativeVideoLayout.Listener listener() {
        return new NativeVideoLayout.Listener() {
            public void onAttached(NativeVideoLayout layout) {
            }

            public void onDetached(Bundle state) {
            }

            public void onWidthChanged() {
            }

            public void onLayoutChanged() {
                events.add("layout");
            }

            public void onNoSlotAvailable(Bundle state) {
                events.add("noSlot");
            }
        };
    }
}
