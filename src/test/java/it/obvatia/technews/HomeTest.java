/*
 * Checks the home screen against the backend rule: the news list, the drawer's category filter,
 * search, read status, the sponsor banner and the options menu. Each test first calls startHome,
 * which builds MainActivity and waits until the list holds the 8 items of the first load. Results
 * arrive in the background, so checks poll with Wait.until instead of asserting at once. newsLoads
 * counts the request lines in the backend log to tell whether the list reloaded.
 */
package it.obvatia.technews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import it.obvatia.technews.news.DettaglioNewsActivity;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.NewsBackend;
import unnamed.NewsStatusStore;

/** The home screen's drawer, news list, search, read status, sponsor banner and menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public final NewsBackend backend = new NewsBackend(18080);
    /**
     * Kept so that tests can deliver new intents and pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private RecyclerView news;

    private void startHome() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        news = main.findViewById(R.id.news_list);
        Wait.until(() -> news.getAdapter().getItemCount() == 8);
    }

    private long newsLoads() {
        // Counts every request line that starts with "GET /news", so searches such as "GET
        // /news/search?q=zeppelin" count too.
        return backend.requests().stream().filter(r -> r.startsWith("GET /news")).count();
    }

    @Test
    public void pickingCategoryReloadsOnlyWhenDrawerCloses() {
        startHome();
        DrawerLayout drawerLayout = main.findViewById(R.id.drawerLayout);
        RecyclerView drawer = main.findViewById(R.id.recyclerView);
        // Passing false skips the animation, so the drawer opens and closes at once.
        drawerLayout.openDrawer(GravityCompat.START, false);
        // Lays out the drawer so that its rows exist as children that can be clicked.
        Wait.rows(drawer);
        // The fourth row, which is "Software" in the category order that StartTest expects.
        drawer.getChildAt(3).performClick();
        drawerLayout.closeDrawer(GravityCompat.START, false);
        Wait.until(() -> news.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Back up your photos to the cloud", "Open source editor reaches 2.0"), Wait.rows(news));

        // Takes the count after the category load, so the equality below shows that a close with
        // no pick sent no request.
        long loads = newsLoads();
        drawerLayout.openDrawer(GravityCompat.START, false);
        drawerLayout.closeDrawer(GravityCompat.START, false);
        Wait.idle();
        assertEquals("no pick, no reload", loads, newsLoads());
        assertEquals(2, news.getAdapter().getItemCount());
    }

    @Test
    public void searchShowsMatchingNewsOnly() {
        startHome();
        // The query is upper case, yet the lower-case title is still expected to match.
        main.searchView.setQuery("KEYBOARD switches", true);
        Wait.until(() -> news.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList("Mechanical keyboard review"), Wait.rows(news));

        // One-element array that the observer increments on every reset or insert from this point
        // on.
        int[] changes = Wait.changes(news.getAdapter());
        main.searchView.setQuery("zeppelin", true);
        Wait.until(() -> backend.requests().contains("GET /news/search?q=zeppelin"));
        Wait.until(() -> changes[0] == 2); // emptied at once, then the server's answer
        // Both announcements have arrived, and the list stays empty because "zeppelin" matches no
        // news.
        assertEquals(0, news.getAdapter().getItemCount());

        // An empty query that is not submitted still brings back the full list of 8.
        main.searchView.setQuery("", false);
        Wait.until(() -> news.getAdapter().getItemCount() == 8);
    }

    @Test
    public void searchIntentPutsQueryInSearchView() {
        startHome();
        // newIntent delivers ACTION_SEARCH to the running activity, and the query must show in its
        // search view right away.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "phone"));
        assertEquals("phone", main.searchView.getQuery().toString());
    }

    @Test
    public void tappingNewsOpensDetailAndMarksRead() {
        startHome();
        // Read status is 0 before the tap and 1 after it; row 0 holds news 8, the same id that the
        // detail intent carries.
        assertEquals(0, NewsStatusStore.getStatus(main, 8));
        Wait.rows(news);
        news.getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DettaglioNewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(8, next.getIntExtra("idNews", 0));
        assertEquals(1, NewsStatusStore.getStatus(main, 8));
    }

    @Test
    public void sponsorBannerFollowsBackend() {
        startHome();
        ImageView logo = main.findViewById(R.id.top_sponsor_logo);
        // The logo loads in the background, so the banner checks wait until it has a drawable.
        Wait.until(() -> logo.getDrawable() != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.top_sponsor).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sponsor2).getVisibility());
        logo.performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://sponsor.example/", link.getDataString());

        backend.setSponsor(false);
        // Pause and resume must fetch the sponsor again and hide both banners now that the backend
        // has none.
        controller.pause().resume();
        Wait.until(() -> main.findViewById(R.id.sponsor2).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.top_sponsor).getVisibility());
    }

    @Test
    public void menuOpensSettingsCreditsAndOtherApps() {
        startHome();
        int[] items = {R.id.action_settings, R.id.action_credits, R.id.action_other_apps};
        Class<?>[] screens = {SettingsActivity.class, CreditsActivity.class, AltreAppActivity.class};
        // items[i] pairs with screens[i]; getNextStartedActivity consumes each intent, so every
        // round sees only the screen started by its own click.
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(next);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
