/*
 * Drives a news item's gallery from end to end: the detail screen's gallery button opens the grid
 * screen, a tapped cell opens the pager, and the pager's share action builds a chooser intent.
 * Each screen is built by Robolectric from the intent the previous screen started, so the steps
 * must run in this order. The backend rule's request log shows which images were fetched.
 */
package it.obvatia.technews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import it.obvatia.technews.news.DettaglioNewsActivity;
import it.obvatia.technews.news.DettaglioNewsTest;
import stubs.NewsBackend;

/** The gallery grid of a news item, the pager at the tapped image, sharing that image. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule
    public final NewsBackend backend = new NewsBackend(18080);

    @Test
    public void gridOpensPagerAtTappedImageAndSharesIt() throws Exception {
        // News item 2, the same id that appears as n=2 in the expected share text below.
        DettaglioNewsActivity detail = DettaglioNewsTest.open(2);
        detail.findViewById(R.id.gallery_button).performClick();
        GrigliaActivity grid = Robolectric.buildActivity(GrigliaActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        GridView cells = grid.findViewById(R.id.gridGalleria);
        // Robolectric does not lay out views on its own, so the grid is measured and laid out at
        // 480 by 800 to create its cells as children for getChildCount and getChildAt.
        cells.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 480, 800);
        assertEquals(3, cells.getChildCount());
        // Wait.until polls for up to 200 rounds of about 50 ms each, until the third thumbnail has
        // been requested.
        Wait.until(() -> backend.requests().contains("GET /img/editor-3-thumb.png"));
        // Position 1 and id 1 pick the second cell, so the pager must open at item 1 and the image
        // it shares is editor-2.png.
        cells.performItemClick(cells.getChildAt(1), 1, 1);

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(grid).getNextStartedActivity()).setup().get();
        assertEquals(1, gallery.viewPager.getCurrentItem());
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent sent = DettaglioNewsTest.chosen(gallery);
        assertTrue(backend.requests().contains("GET /img/editor-2.png"));
        assertEquals("Plugin store http://articles.example/?n=2", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("it.obvatia.technews.fileprovider", image.getAuthority());
        // A read result of 0 or more (not -1) shows that the shared URI resolves through the file
        // provider to real content.
        assertTrue(gallery.getContentResolver().openInputStream(image).read() >= 0);
    }
}
