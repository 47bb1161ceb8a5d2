/*
 * Covers ad placement in the news detail and the comment list, driven by flags in the backend
 * config and by two rules, NewsBackend and AdServer. open loads categories and the sponsor config
 * through ApiClient, as the home screen does. It then builds DettaglioNewsActivity and advances
 * the main looper three seconds so the delayed native ad answer arrives. Fill is switched with the
 * static AdSettings.setTestFill and MobileAds.setTestFill, so resetFill turns both off after each
 * test. Interstitial outcomes are read from the "DNA" log tag and native ads from the children of
 * native_ad_container. Comment rows are classed by the native ad's advertiser text.
 */
package it.obvatia.technews.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.AdSettings;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.ads.MobileAds;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import it.obvatia.technews.R;
import it.obvatia.technews.Wait;
import stubs.AdServer;
import stubs.NewsBackend;
import unnamed.ApiClient;
import unnamed.PreferenceHelper;

/** Facebook and AdMob ads in the detail, the sponsor box fallback, native ads between comments. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Rule
    public final NewsBackend backend = new NewsBackend(18080);
    /**
     * AdServer on its default port. The sponsored-news test uses its hits() to check that no ad
     * request went out.
     */
    @Rule
    public final AdServer adServer = new AdServer(AdServer.DEFAULT_PORT);
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Both fill settings are static and outlive a test, so they are switched off here or later
     * tests would receive ads.
     */
    @After
    public void resetFill() {
        AdSettings.setTestFill(false);
        MobileAds.setTestFill(false);
    }

    /** Stores the categories and the backend's config (ad flags) as the home screen does. */
    private void loadConfig() {
        // A one-element array lets the lambdas count. Each callback adds one whatever its outcome,
        // so reaching 2 means both calls have answered.
        int[] done = {0};
        ApiClient.syncCategories(app, (e, ok) -> done[0]++);
        ApiClient.loadSponsor(app, (e, ok) -> done[0]++);
        Wait.until(() -> done[0] == 2);
    }

    /** Opens the item's detail after loading the config, waits for the item and the native ad's delayed answer. */
    private DettaglioNewsActivity open(int id) {
        loadConfig();
        DettaglioNewsActivity detail = Robolectric.buildActivity(DettaglioNewsActivity.class,
                new Intent().putExtra("idNews", id)).setup().get();
        // A visible scroll view marks the loaded item. The looper then moves 3 seconds ahead so
        // the native ad's delayed answer lands before any assertion.
        Wait.until(() -> detail.scrollView.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Wait.idle();
        return detail;
    }

    private static int nativeAdViews(DettaglioNewsActivity detail) {
        return ((ViewGroup) detail.findViewById(R.id.native_ad_container)).getChildCount();
    }

    /**
     * Returns the messages under tag "DNA" in the order they were logged, accumulated over the
     * whole test.
     */
    private static List<String> interstitialLogs() {
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DNA")) {
            logs.add(item.msg);
        }
        return logs;
    }

    @Test
    public void flagsOffShowNoAdAndBannersShowWhenOn() {
        backend.setSponsor(false);
        DettaglioNewsActivity detail = open(1);
        // With sponsor off and no ad flag set, nothing ad-related is added: no banner child, a
        // gone AdMob banner, no native view and no interstitial log.
        assertEquals(0, detail.bannerContainer.getChildCount());
        assertEquals(View.GONE, detail.gmsBannerAd.getVisibility());
        assertEquals(0, nativeAdViews(detail));
        assertEquals(Collections.emptyList(), interstitialLogs());

        // open calls loadConfig again, so the new flags reach the second detail.
        backend.setConfig("facebookBanner", true);
        backend.setConfig("gmsBanner", true);
        detail = open(1);
        assertEquals(1, detail.bannerContainer.getChildCount());
        assertTrue(detail.bannerContainer.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(View.VISIBLE, detail.gmsBannerAd.getVisibility());
    }

    @Test
    public void nativeAdFallsBackToSponsorBoxOrShowsItsTextsInNewsColour() {
        // Without fill the native ad fails, and the sponsor box shows the backend's sponsor
        // instead.
        DettaglioNewsActivity detail = open(1);
        assertEquals(View.VISIBLE, detail.sponsorBox.getVisibility());
        assertEquals("CaseMaker", detail.sponsorTitle.getText().toString());
        assertEquals(0, nativeAdViews(detail));

        // With fill the sponsor box hides and one native ad view is added. Its call-to-action
        // background takes the news colour #FF5722.
        AdSettings.setTestFill(true);
        detail = open(1);
        assertEquals(View.GONE, detail.sponsorBox.getVisibility());
        assertEquals(1, nativeAdViews(detail));
        assertEquals("Test advertiser", ((TextView) detail.findViewById(R.id.advertiser_name)).getText().toString());
        assertEquals("Test ad body", ((TextView) detail.findViewById(R.id.native_ad_body)).getText().toString());
        TextView cta = detail.findViewById(R.id.native_ad_call_to_action);
        assertEquals("Learn more", cta.getText().toString());
        assertEquals(Color.parseColor("#FF5722"), ((ColorDrawable) cta.getBackground()).getColor());
    }

    @Test
    public void newsColourWithoutHashKeepsDetailSetupAndAdsInLayoutColours() {
        ((ObjectNode) backend.categories().get(0)).put("color", "FF5722");
        DettaglioNewsActivity detail = open(1);
        assertEquals(View.VISIBLE, detail.sponsorBox.getVisibility());
        assertEquals("setup goes on past the badge", "12", detail.likesCounter.getText().toString());

        AdSettings.setTestFill(true);
        detail = open(1);
        assertEquals(1, nativeAdViews(detail));
        // The call-to-action keeps the layout's white text because the category colour is not
        // applied.
        assertEquals(Color.WHITE, ((TextView) detail.findViewById(R.id.native_ad_call_to_action)).getCurrentTextColor());
    }

    @Test
    public void interstitialRequestedForPlainNewsAndResetsCounter() {
        // A Facebook interstitial without fill logs its no-fill error, and opening the item still
        // resets the news counter to 0.
        backend.setConfig("facebookInterstitial", true);
        open(1);
        assertEquals(Arrays.asList("FB interstitial error: No fill - 1001"), interstitialLogs());
        assertEquals(0, PreferenceHelper.getNewsCounter(app));

        backend.setConfig("facebookInterstitial", false);
        backend.setConfig("adMobInterstitial", true);
        MobileAds.setTestFill(true);
        open(2);
        // The logs accumulate through the test, so the AdMob message is entry 1, after the
        // Facebook one from the first open.
        assertEquals("AdMob ad loaded", interstitialLogs().get(1));
        assertEquals(0, PreferenceHelper.getNewsCounter(app));
    }

    @Test
    public void sponsoredNewsRequestsNoAd() {
        // Every ad flag and both fills are on, yet item 4 is sponsored. So no banner, native ad or
        // interstitial appears, the sponsor box shows, the counter reaches 1 instead of being
        // reset, and the ad server gets no hit.
        for (String flag : new String[] {"facebookBanner", "facebookInterstitial", "gmsBanner", "inRead", "inBoard"}) {
            backend.setConfig(flag, true);
        }
        AdSettings.setTestFill(true);
        MobileAds.setTestFill(true);
        DettaglioNewsActivity detail = open(4);
        assertEquals(0, detail.bannerContainer.getChildCount());
        assertEquals(View.GONE, detail.gmsBannerAd.getVisibility());
        assertEquals(0, nativeAdViews(detail));
        assertEquals(View.VISIBLE, detail.sponsorBox.getVisibility());
        assertEquals(Collections.emptyList(), interstitialLogs());
        assertEquals(1, PreferenceHelper.getNewsCounter(app));
        assertEquals(Collections.emptyList(), adServer.hits());
    }

    /** Opens the comments of item 1 and names each row "ad" or "comment". */
    private List<String> commentRows() {
        // Builds the comments screen directly without loading the config, so the caller must call
        // loadConfig first. The progress bar turning GONE marks the end of loading.
        CommentiActivity comments = Robolectric.buildActivity(CommentiActivity.class,
                new Intent().putExtra("idNews", 1)).setup().get();
        Wait.until(() -> comments.progressBar.getVisibility() == View.GONE);
        List<String> rows = new ArrayList<>();
        for (String text : Wait.rows(comments.recyclerView)) {
            // Only the native ad's row carries the advertiser text "Test advertiser".
            rows.add("Test advertiser".equals(text) ? "ad" : "comment");
        }
        return rows;
    }

    @Test
    public void commentsGetAnAdRowAfterEveryThirdOnlyWithAFill() throws Exception {
        // Posts comments c3 to c7 straight to the API with form-encoded credentials. Item 1
        // already has two comments, so this brings it to seven.
        HttpClient http = HttpClient.newHttpClient();
        for (int i = 3; i <= 7; i++) {
            http.send(HttpRequest.newBuilder(URI.create(app.getString(R.string.api_base_url) + "news/1/comments"))
                    .POST(HttpRequest.BodyPublishers.ofString("username=reader@example.com&password=reader123&text=c" + i))
                    .build(), HttpResponse.BodyHandlers.discarding());
        }
        loadConfig();
        // Without fill no ad row is inserted, so there are seven comment rows.
        assertEquals(Collections.nCopies(7, "comment"), commentRows());

        AdSettings.setTestFill(true);
        // With fill, an ad row follows every third comment. Seven comments give ads after the 3rd
        // and the 6th, nine rows in all. None follows the 7th, because no third comment completes
        // that group.
        assertEquals(Arrays.asList("comment", "comment", "comment", "ad", "comment", "comment", "comment", "ad", "comment"),
                commentRows());
    }
}
