/*
 * Follows app start. The splash screen must start nothing right away, then finish after its delay
 * and hand over to MainActivity. The home screen, built from that handed-over intent, must then
 * show six drawer categories and eight news items from the backend rule.
 */
package it.obvatia.technews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.NewsBackend;

/** The splash hands over to the home screen, which shows the drawer's categories and the news. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final NewsBackend backend = new NewsBackend(18080);

    @Test
    public void splashOpensHomeWithCategoriesAndNews() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Only one idle of about 50 ms runs before the check, so the hand-over has to wait longer
        // than that.
        Wait.idle();
        // Peeking leaves the intent in place for getNextStartedActivity below.
        assertNull("no hand-over before the delay", shadowOf(splash).peekNextStartedActivity());
        Wait.until(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the splash's own intent, so any extras it passed reach the home screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView drawer = main.findViewById(R.id.recyclerView);
        RecyclerView news = main.findViewById(R.id.news_list);
        // Both lists fill in the background, so the test waits for the two counts together.
        Wait.until(() -> drawer.getAdapter().getItemCount() == 6 && news.getAdapter().getItemCount() == 8);

        assertEquals(Arrays.asList("Generic", "Top", "Mobile", "Software", "Hardware", "Gaming"), Wait.rows(drawer));
        List<String> titles = Wait.rows(news);
        // Only the first title's position is checked; the other title is matched wherever it
        // appears.
        assertEquals("Indie game wins design award", titles.get(0));
        assertTrue(titles.contains("Phone folds twice"));
    }
}
