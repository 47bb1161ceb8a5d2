/*
 * Tests DettaglioNewsActivity as a notification tap reaches it. open builds MainActivity, waits
 * until its drawer holds six entries, calls handleNotification, and builds the detail from the
 * intent that call starts. It stops once the scroll view shows or the activity finishes. The other
 * test classes reuse open and chosen. chosen unwraps the chooser intent the activity started, and
 * menuItem fills a PopupMenu from the detail's own onCreateOptionsMenu so tests can pass real
 * items to onOptionsItemSelected. The tests cover binding, unknown ids, the like toggle, share and
 * link intents, reading settings that persist, and full-screen video.
 */
package it.obvatia.technews.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import it.obvatia.technews.FullScreenVideo;
import it.obvatia.technews.MainActivity;
import it.obvatia.technews.R;
import it.obvatia.technews.Wait;
import stubs.NewsBackend;
import unnamed.AdTracker;
import unnamed.NewsItem;

/** The news detail, likes, reading settings and the video. */
@RunWith(RobolectricTestRunner.class)
public class DettaglioNewsTest {
    @Rule
    public final NewsBackend backend = new NewsBackend(18080);

    /** Opens the item's detail as a notification tap does: the home screen loads, then hands over. */
    public static DettaglioNewsActivity open(int id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView drawer = main.findViewById(R.id.recyclerView);
        // Six drawer entries mean the home screen has finished its first load before it hands
        // over.
        Wait.until(() -> drawer.getAdapter().getItemCount() == 6);
        main.handleNotification(new Intent().putExtra("idNews", id));
        DettaglioNewsActivity detail = Robolectric.buildActivity(DettaglioNewsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Also stops on finishing, so an unknown id returns a finished activity instead of waiting
        // forever.
        Wait.until(() -> detail.scrollView.getVisibility() == View.VISIBLE || detail.isFinishing());
        return detail;
    }

    /** The intent the activity last handed to the system chooser. */
    public static Intent chosen(Activity activity) {
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent is the chooser wrapper; the intent the activity built sits in its
        // EXTRA_INTENT extra.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The detail's own options menu item. */
    private static MenuItem menuItem(DettaglioNewsActivity detail, int id) {
        // The PopupMenu needs an anchor view; titleView serves only as that anchor.
        PopupMenu popup = new PopupMenu(detail, detail.titleView);
        detail.onCreateOptionsMenu(popup.getMenu());
        return popup.getMenu().findItem(id);
    }

    @Test
    public void detailShowsNewsWithBadgeLikesAndSponsor() {
        // Adds item 20 in category 1 with 7 likes and a sponsor object with a title and a
        // call-to-action.
        backend.addNews(20, 1, "Tablet with e-ink", "A colour e-ink tablet for reading.").put("likes", 7)
                .putObject("sponsor").put("image", "").put("image2", "").put("title", "InkShop").put("cta", "Buy");
        DettaglioNewsActivity detail = open(20);
        assertEquals("Tablet with e-ink", detail.titleView.getText().toString());
        assertEquals("A colour e-ink tablet for reading.", detail.summaryView.getText().toString());
        // The expected date uses the pattern "MMM dd, yyyy | HH:mm" with the default locale and
        // time zone, applied to the stored epoch milliseconds.
        assertEquals(new SimpleDateFormat("MMM dd, yyyy | HH:mm").format(new Date(backend.news(20).get("date").asLong())),
                detail.dateView.getText().toString());
        assertEquals("Mobile", detail.categoryView.getText().toString());
        // The category badge's GradientDrawable takes the category colour.
        assertEquals(Color.parseColor("#FF5722"),
                ((GradientDrawable) detail.categoryView.getBackground()).getColor().getDefaultColor());
        // Waiting for the request to /img/news-20.png shows that the main image load has begun.
        Wait.until(() -> backend.requests().contains("GET /img/news-20.png"));
        assertEquals("7", detail.likesCounter.getText().toString());
        assertEquals(View.VISIBLE, detail.likesCounter.getVisibility());
        Wait.until(() -> detail.sponsorBox.getVisibility() == View.VISIBLE);
        assertEquals("InkShop", detail.sponsorTitle.getText().toString());
        assertEquals("Buy", detail.sponsorCta.getText().toString());
    }

    @Test
    public void unknownIdShowsErrorAndCloses() {
        // Id 99 is unknown, so the detail shows fatal_error_news and finishes.
        DettaglioNewsActivity detail = open(99);
        assertTrue(detail.isFinishing());
        assertEquals(detail.getString(R.string.fatal_error_news), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeThenUnlikeStoresFlagIconToastAndResult() {
        DettaglioNewsActivity detail = open(8);
        MenuItem like = menuItem(detail, R.id.like_news);
        // Two rounds on the same item. The first selection likes it: flag 1, red heart, the
        // like_it toast and result 101. The second unlikes it: flag 0, grey outline, dislike_it
        // and RESULT_CANCELED. The flag is read back from NewsItem storage.
        for (int liked : new int[] {1, 0}) {
            detail.onOptionsItemSelected(like);
            assertEquals(liked, NewsItem.loadNewsItem(detail, 8).getLikedFlag());
            assertEquals(liked == 1 ? R.drawable.ic_heart_red_48dp : R.drawable.ic_heart_outline_grey600_48dp,
                    shadowOf(like.getIcon()).getCreatedFromResId());
            assertEquals(detail.getString(liked == 1 ? R.string.like_it : R.string.dislike_it), ShadowToast.getTextOfLatestToast());
            assertEquals(liked == 1 ? 101 : Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        }
    }

    @Test
    public void shareActionAndLinkButtonsOpenTheirUrls() {
        DettaglioNewsActivity detail = open(1);
        detail.shareButton.performClick();
        // The share text is the title, a space, and the item's link.
        assertEquals("Phone folds twice http://portal.example/?n=1", chosen(detail).getStringExtra(Intent.EXTRA_TEXT));

        // Item 5 has an action button that opens its URL. Item 4 is sponsored: it shows an app
        // title, and its link button opens a tracking URL whose gaid value reads null here.
        DettaglioNewsActivity action = open(5);
        action.actionButton.performClick();
        assertEquals("http://apps.example/console-companion", chosen(action).getDataString());

        DettaglioNewsActivity sponsored = open(4);
        assertEquals("CloudBackup", sponsored.appTitle.getText().toString());
        sponsored.linkButton.performClick();
        assertEquals("http://sponsor.example/track?campaign=backup&gaid=null", chosen(sponsored).getDataString());
    }

    @Test
    public void readingSettingsApplyNowAndToLaterDetails() {
        DettaglioNewsActivity detail = open(1);
        // After the changes below, the summary measures 22 and the title 33, that is 22 × 1.5.
        detail.onOptionsItemSelected(menuItem(detail, R.id.action_cambia_testo));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.text_size)).setProgress(10);
        // Clicking bb_container switches the root background to content_wb_text_color; later
        // details show white text on it.
        dialog.findViewById(R.id.bb_container).performClick();
        ((RadioGroup) dialog.findViewById(R.id.typeface)).check(R.id.open_dyslexic);
        assertEquals(22f, detail.summaryView.getTextSize(), 0.01);
        int black = detail.getColor(R.color.content_wb_text_color);
        assertEquals(black, ((ColorDrawable) detail.rootLayout.getBackground()).getColor());
        Typeface dyslexic = detail.summaryView.getTypeface();
        // The chosen typeface is checked by identity to be neither built-in serif nor sans serif.
        assertTrue(dyslexic != Typeface.SERIF && dyslexic != Typeface.SANS_SERIF);

        // The settings persist, so a later detail for item 2 opens with the same sizes, typeface,
        // text colour and background.
        DettaglioNewsActivity later = open(2);
        assertEquals(22f, later.summaryView.getTextSize(), 0.01);
        assertEquals(33f, later.titleView.getTextSize(), 0.01);
        assertEquals(dyslexic, later.summaryView.getTypeface());
        assertEquals(Color.WHITE, later.summaryView.getCurrentTextColor());
        assertEquals(black, ((ColorDrawable) later.rootLayout.getBackground()).getColor());
    }

    @Test
    public void videoPlaysFullScreenUntilBack() {
        DettaglioNewsActivity detail = open(3);
        // Item 3 carries a video, so the main image is hidden, and once the fragment's view
        // exists, a click on it starts FullScreenVideo.
        assertEquals(View.GONE, detail.mainImage.getVisibility());
        Wait.until(() -> detail.fragment.getView() != null);
        detail.fragment.getView().performClick();
        FullScreenVideo video = Robolectric.buildActivity(FullScreenVideo.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.video_view));
        // The video is served by the backend rule on port 18080.
        assertEquals("http://127.0.0.1:18080/video/cpu.mp4", player.getVideoURIString());
        // The test calls onPrepared itself, and that listener starts playback.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        video.onBackPressed();
        // Back both sets AdTracker.videoClosed and finishes the screen.
        assertTrue(AdTracker.videoClosed && video.isFinishing());
    }
}
