/*
 * Drives the news detail screen under Robolectric against two local test servers, a news backend
 * whose config turns both ad placements on and an ad server that records each request path it
 * receives. Each test opens news item 3 only after the sponsor flags have loaded, waits until the
 * placements report playback start, then advances the main looper's clock to stand for seconds of
 * playback. It then checks the ad views and counts tracking hits. The READ and BOARD suffixes keep
 * the two placements' hits apart, and the 20-second media duration registered in start() fixes
 * when quartile, offset and completion events are due.
 */
package tv.melsadex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.obvatia.technews.R;
import it.obvatia.technews.Wait;
import it.obvatia.technews.news.DettaglioNewsActivity;

import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.AdServer;
import stubs.NewsBackend;
import tv.melsadex.sdk.adContainer.activity.BrowserActivity;
import tv.melsadex.sdk.adContainer.activity.FullscreenActivity;
import tv.melsadex.sdk.adContainer.layout.BaseNativeVideoLayout;
import unnamed.AdContentRegistry;
import unnamed.ApiClient;
import unnamed.ResourceUtils;

/** The detail screen's in-read and in-board ads load, play, track and click through. */
@RunWith(RobolectricTestRunner.class)
public class AdPlayerTest {
    /**
     * Query suffixes the ad server sees on each placement's requests; appending one to a path such
     * as "/track/start" limits a hit count to that placement.
     */
    private static final String READ = "?ref=technews-inread", BOARD = "?ref=technews-inboard";
    @Rule
    public final NewsBackend backend = new NewsBackend(18080);
    @Rule
    public final AdServer ads = new AdServer(AdServer.DEFAULT_PORT);
    private DettaglioNewsActivity detail;

    @Before
    public void start() {
        // Both placements are enabled in the backend before any activity starts, since open()
        // reads the stored flags through loadSponsor.
        backend.setConfig("inRead", true);
        backend.setConfig("inBoard", true);
        // Gives the creative URL a duration of 20000 ms and a preparation delay of 0, so with a 20
        // s video the quartiles fall at 5, 10 and 15 s and completion at 20 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ads.baseUrl() + "media/technews.mp4"),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    /** Opens the non-sponsored news item 3 once the home screen's loadSponsor stored the flags. */
    private void open() {
        // A one-element array lets the callback lambda set a flag that the test thread polls,
        // which a plain local variable would not allow.
        boolean[] done = {false};
        ApiClient.loadSponsor(RuntimeEnvironment.getApplication(), (e, ok) -> done[0] = true);
        // The activity is built only after the sponsor callback fires, so the detail screen reads
        // flags that are already stored.
        Wait.until(() -> done[0]);
        detail = Robolectric.buildActivity(DettaglioNewsActivity.class,
                new Intent().putExtra("idNews", 3)).setup().get();
    }

    private void openAndPlay() {
        open();
        // Returns once the start hits of the two placements add up to 2, which normally means both
        // videos have begun to play.
        Wait.until(() -> hits("/track/start" + READ) + hits("/track/start" + BOARD) == 2);
    }

    private BaseNativeVideoLayout ad(int container) {
        // Each container holds the ad layout as its first child; after a failed load the container
        // is empty and this cast would fail.
        return (BaseNativeVideoLayout) ((ViewGroup) detail.findViewById(container)).getChildAt(0);
    }

    private int hits(String prefix) {
        // Matches by prefix, so a hit such as "/track/progress?ref=...&t=00:00:05&cb=..." counts
        // under "/track/progress" plus the placement suffix.
        return ads.hits(prefix).size();
    }

    /** Waits until the hit arrives, then a little for any that should not. */
    private void awaitHit(String prefix) throws InterruptedException {
        Wait.until(() -> hits(prefix) > 0);
        // The 200 ms pause leaves time for any duplicate or unwanted hit to arrive, so the counts
        // of exactly 1 or 0 that follow mean something.
        Thread.sleep(200);
    }

    private static void play(int seconds) {
        // Runs every main-looper task that falls due within the given span, which is how playback
        // time passes in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private int icon(BaseNativeVideoLayout layout) {
        // Compares the resource id the mute button's drawable was created from, rather than the
        // images themselves.
        return shadowOf(layout.getMuteButton().getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingNewsLoadsOneAdPerPlacementAndExpandsInRead() {
        openAndPlay();
        // Exactly two ad requests, one per placement; a third would mean a placement loaded twice.
        List<String> requests = ads.hits("/ad");
        assertEquals(2, requests.size());
        assertTrue(requests.contains("/ad" + READ) && requests.contains("/ad" + BOARD));
        BaseNativeVideoLayout inRead = ad(R.id.in_read_container);
        assertEquals(View.VISIBLE, inRead.getVisibility());
        // More than 1 px, because a collapsed ad is left 1 px high (see the end of the next test).
        assertTrue(inRead.getHeight() > 1);
        assertEquals(inRead.getOptimalHeight(), inRead.getHeight());
    }

    @Test
    public void inReadPlaysWithControlsAndTracksEachEventOnceThenCollapses() throws Exception {
        openAndPlay();
        BaseNativeVideoLayout inRead = ad(R.id.in_read_container);
        TextView mention = inRead.findViewById(ResourceUtils.getIdentifier(detail, "id", "melsadex_MentionTextView"));
        assertEquals("▼  TechNews sponsor  ▼", mention.getText().toString());
        assertEquals(View.VISIBLE, mention.getVisibility());

        // The button starts on the unmute icon; each click flips it and sends one mute or unmute
        // hit, and both hits are counted later.
        assertEquals(ResourceUtils.getIdentifier(detail, "drawable", "ic_melsadex_sdk_unmute"), icon(inRead));
        inRead.getMuteButton().performClick();
        assertEquals(ResourceUtils.getIdentifier(detail, "drawable", "ic_melsadex_sdk_mute"), icon(inRead));
        inRead.getMuteButton().performClick();
        assertEquals(ResourceUtils.getIdentifier(detail, "drawable", "ic_melsadex_sdk_unmute"), icon(inRead));

        // At 2 s the skip countdown shows one digit from 1 to 4, a range that allows for timing
        // slack, and the skip button is still hidden.
        play(2);
        assertTrue(inRead.getSkipTextView().getText().toString().matches("[1-4]"));
        assertEquals(View.GONE, inRead.getSkipButton().getVisibility());
        // At 6 s in all, the countdown has ended: the skip button is visible and the countdown
        // text is gone.
        play(4);
        assertEquals(View.VISIBLE, inRead.getSkipButton().getVisibility());
        assertEquals(View.GONE, inRead.getSkipTextView().getVisibility());

        // 16 more seconds bring the clock to 22 s, past the 20 s end, so completion and every
        // quartile should have fired.
        play(16);
        awaitHit("/track/complete" + READ);
        for (String event : new String[] {"impression", "start", "firstQuartile", "midpoint", "thirdQuartile",
                "complete", "progress", "mute", "unmute"}) {
            assertEquals(event, 1, hits("/track/" + event + READ));
        }
        // The progress hit carries a playhead of 5 s and a numeric cache buster.
        assertTrue(ads.hits("/track/progress" + READ).get(0).matches(".*&t=00:00:05&cb=\\d+"));
        assertTrue(ads.hits("/track/impression" + READ).get(0).endsWith("&domain=it.obvatia.technews"));
        for (String hit : ads.hits("/track/")) {
            // No hit may keep a "[", so every bracketed macro in the tracking URLs must have been
            // replaced.
            assertFalse(hit, hit.contains("["));
        }
        // On completion the in-read ad collapses to invisible and 1 px high rather than gone.
        assertEquals(View.INVISIBLE, inRead.getVisibility());
        assertEquals(1, inRead.getHeight());
    }

    @Test
    public void rewardIsSentOnceWhenPlaybackReachesItsOffset() throws Exception {
        // Adds a reward event at 50% to the in-read ad; at 20 s that is due at 10 s, with
        // [CONTENTPLAYHEAD] filled in.
        ads.ad("technews-inread").withArray("events").addObject().put("event", "reward").put("offset", "50%")
                .put("url", "{base}/track/reward?ref={ref}&t=[CONTENTPLAYHEAD]");
        openAndPlay();
        // 8 s is before the offset, and the pause gives a premature reward hit time to show up.
        play(8);
        Thread.sleep(200);
        assertEquals(0, hits("/track/reward" + READ));
        // 12 more seconds reach 20 s; the reward must arrive once, stamped 00:00:10.
        play(12);
        awaitHit("/track/complete" + READ);
        assertEquals(List.of("/track/reward" + READ + "&t=00:00:10"), ads.hits("/track/reward" + READ));
    }

    @Test
    public void inBoardHidesMentionAndSkipTracksSkipAndClose() throws Exception {
        openAndPlay();
        BaseNativeVideoLayout inBoard = ad(R.id.in_board_container);
        TextView mention = inBoard.findViewById(ResourceUtils.getIdentifier(detail, "id", "melsadex_MentionTextView"));
        assertEquals(View.GONE, mention.getVisibility());
        // By 6 s the skip button is shown, as the previous test checks for in-read.
        play(6);
        // Skipping sends skip and close but no complete, and this placement ends GONE, unlike
        // in-read's INVISIBLE collapse.
        inBoard.getSkipButton().performClick();
        awaitHit("/track/close" + BOARD);
        assertEquals(1, hits("/track/skip" + BOARD));
        assertEquals(0, hits("/track/complete" + BOARD));
        assertEquals(View.GONE, inBoard.getVisibility());
    }

    @Test
    public void clickOpensBrowserOnClickThroughOrFullscreen() throws Exception {
        openAndPlay();
        // A click on the in-read video opens the in-app browser on the landing URL, pauses
        // playback (a pause hit) and sends one click hit.
        ad(R.id.in_read_container).getVideoContainer().performClick();
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(ads.baseUrl() + "landing" + READ, browser.getStringExtra("extra_url"));
        awaitHit("/track/pause" + READ);
        assertEquals(1, hits("/track/click" + READ));

        ResolveInfo browserApp = new ResolveInfo(); // the device's browser, which names the open item
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.taskAffinity = "org.example.browser";
        browserApp.nonLocalizedLabel = "Browser";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browserApp);
        BrowserActivity page = Robolectric.buildActivity(BrowserActivity.class, browser).setup().get();
        ProgressBar bar = page.findViewById(R.id.melsadex_ActionBarProgress);
        WebView web = page.findViewById(R.id.melsadex_BrowserWebView);
        // The browser's progress bar shows 40 while loading and hides at 100.
        web.getWebChromeClient().onProgressChanged(web, 40);
        // Both values are joined into one string so a failure shows both.
        assertEquals(View.VISIBLE + " 40", bar.getVisibility() + " " + bar.getProgress());
        web.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        page.finish(); // back ends here on a device; Robolectric's onBackPressed skips this override
        // Closing the browser resumes the ad, which is seen as a resume hit.
        awaitHit("/track/resume" + READ);

        // A click on the in-board video opens the fullscreen player instead of the browser.
        ad(R.id.in_board_container).getVideoContainer().performClick();
        Intent fullscreen = shadowOf(detail).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), fullscreen.getComponent().getClassName());
        FullscreenActivity player = Robolectric.buildActivity(FullscreenActivity.class, fullscreen).setup().get();
        assertFalse(player.isFinishing());
        // opened again for a creative that is not VAST, and for an id the registry no longer holds
        AdContentRegistry.get(fullscreen.getIntExtra(FullscreenActivity.extraAdContentId, 0)).getAdObject()
                .setCreativeUrl(new URL(ads.baseUrl() + "media/technews.mp4"));
        // The same intent points at the same registry entry, now holding a plain media URL, and
        // the player still stays open.
        assertFalse(Robolectric.buildActivity(FullscreenActivity.class, fullscreen).setup().get().isFinishing());
        // With no extras, the id is missing and the player finishes at once.
        assertTrue(Robolectric.buildActivity(FullscreenActivity.class).create().get().isFinishing());
    }

    @Test
    public void failedAdsReportTheirVastErrorAndShowNothing() throws Exception {
        // Both placements are served canned failing ads: one malformed, one whose media file
        // cannot be fetched.
        ads.putAd("technews-inread", ads.ad("test-malformed").toString());
        ads.putAd("technews-inboard", ads.ad("test-media404").toString());
        open();
        awaitHit("/track/error" + READ);
        awaitHit("/track/error" + BOARD);
        // The VAST error codes are 100 for the malformed ad, an XML parsing error, and 401 for the
        // missing media file, a file-not-found error.
        assertEquals(List.of("/track/error" + READ + "&code=100"), strip(ads.hits("/track/error" + READ)));
        assertEquals(List.of("/track/error" + BOARD + "&code=401"), strip(ads.hits("/track/error" + BOARD)));
        // A failed placement adds no layout to its container.
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.in_read_container)).getChildCount());
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.in_board_container)).getChildCount());
    }

    private static List<String> strip(List<String> hits) {
        // Removes the cache buster, whose random digits change on every request, so hits can be
        // compared as exact strings.
        return hits.stream().map(h -> h.replaceAll("&cb=\\d+", "")).toList();
    }
}
