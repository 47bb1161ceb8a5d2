/*
 * Hosts the news list fragment and a drawer of categories, and handles search intents and
 * notification taps. onCreate builds the drawer and the fragment, then loadCategories syncs
 * categories from the server behind a progress dialog. After the sync it fills the drawer with the
 * generic and top categories followed by the stored ones, selects the generic one and reloads the
 * list. Choosing a category in the drawer only records it: the list reloads when the drawer
 * closes, and only if a choice was made since it opened. On each return to the front the sponsor
 * is reloaded and the second sponsor view is shown or hidden from the stored preference.
 */
package it.obvatia.technews;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.facebook.appevents.AppEventsLogger;

import it.obvatia.technews.news.DettaglioNewsActivity;
import it.obvatia.technews.utils.TopSponsorActivity;

import unnamed.AppUtils;
import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.CategoryAdapter;
import unnamed.CategoryProvider;
import unnamed.CommentRenderer;
import unnamed.ItemSelectionListener;
import unnamed.NewsListFragment;
import unnamed.NewsStatusStore;
import unnamed.ProgressDialogHelper;
import unnamed.PreferenceHelper;
import com.koushikdutta.async.future.FutureCallback;

public class MainActivity extends TopSponsorActivity implements ItemSelectionListener, CategoryProvider {
    Bundle savedState;
    Context context;
    CategoryAdapter adapter;
    /**
     * Set by a drawer selection and reset whenever the drawer opens; onDrawerClosed reloads only
     * while it is true.
     */
    boolean categoryChanged = false;
    DrawerLayout drawerLayout;
    NewsListFragment fragment;
    View headerView;
    RecyclerView recyclerView;
    View sponsorView2;
    private ActionBarDrawerToggle drawerToggle;
    public SearchView searchView;

    /**
     * Null until the category sync completes, then the generic category until the user picks
     * another.
     */
    private CommentRenderer selectedCategory;

    private void loadCategories() {
        // The callback dismisses the dialog whether or not the sync succeeded.
        final ProgressDialog progressdialog = ProgressDialogHelper.show(context);
        ApiClient.syncCategories(context, new FutureCallback<Boolean>() {

            @Override
            public void onCompleted(Exception error, Boolean result) {
                progressdialog.dismiss();
                CommentRenderer generic = CommentRenderer.getGenericCategory(context);
                CommentRenderer top = CommentRenderer.getTopCategory(context);
                // Generic and top are added first, then every category from the local store.
                adapter.addCategory(generic);
                adapter.addCategory(top);
                adapter.addItems(CommentRenderer.getAll(context), 2);
                // Each completed sync selects the generic category again and reloads the list for
                // it.
                selectedCategory = generic;
                String title = "Home Categoria Nome "+selectedCategory.getName();
                Analytics.trackScreen(MainActivity.this, title);
                fragment.reload();
            }
        });
    }

    public CommentRenderer getSelectedCategory() {
        return selectedCategory;
    }

    /**
     * Stores status 1 for the news id (0 when the extra is missing), opens its detail screen with
     * the comments flag passed on, and reloads the list so the change shows.
     */
    public void handleNotification(Intent intent) {
        Log.d("id", String.valueOf(intent.getIntExtra("idNews", 0)));
        int idNews = intent.getIntExtra("idNews", 0);
        NewsStatusStore.setStatus(this, idNews, 1);
        Intent i = new Intent(this, DettaglioNewsActivity.class);
        i.putExtra("idNews", idNews);
        i.putExtra("commenti", intent.getBooleanExtra("commenti", false));
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_top, android.R.anim.fade_out);

        if (fragment != null)
            fragment.reload();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (fragment != null) {
            fragment.refreshLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);

        if(AppUtils.isTechNews()) {
            ImageView imageView = (ImageView) findViewById(R.id.image_logo);
            imageView.setColorFilter(getResources().getColor(R.color.accent), PorterDuff.Mode.SRC_ATOP);
        }

        headerView = findViewById(R.id.header);
        sponsorView2 = findViewById(R.id.sponsor2);
        // Follows the stored sponsor preference; onResumeBack updates it again after each sponsor
        // load.
        sponsorView2.setVisibility(PreferenceHelper.isSponsorEnabled(this) ? View.VISIBLE : View.GONE);
        savedState = savedInstanceState;
        context = this;
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CategoryAdapter(this, this);
        fragment = new NewsListFragment();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerLayout.setDrawerShadow(R.drawable.ic_drawer_shadow, GravityCompat.START);
        recyclerView.setAdapter(adapter);
        // Couples the drawer to the home button; the close and open hooks carry the deferred
        // reload.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.accessibility_open_drawer, R.string.accessibility_close_drawer) {
            @Override
            public void onDrawerClosed(View drawerView) {
                if (categoryChanged)
                    if (fragment != null) {
                        String title = "Home Categoria Nome "+selectedCategory.getName();
                        Analytics.trackScreen(MainActivity.this, title);
                        fragment.reload();
                    }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                categoryChanged = false;
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost of possibly losing it on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        loadCategories();
        Analytics.init(this);
        // Sends the launch intent down the same path as later ones, so a notification forwarded by
        // SplashScreen opens its article at start.
        onNewIntent(getIntent());
    }

    @Override
    public void onItemSelected(Object... params) {
        CommentRenderer category = (CommentRenderer) params[0];
        selectedCategory = category;
        categoryChanged = true;
        // Closing the drawer fires onDrawerClosed, which performs the reload for the new category.
        drawerLayout.closeDrawer(recyclerView);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SEARCH.equals(action)) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            searchView.setQuery(query, false);
        } else if (intent.getBooleanExtra("notification", false)) {
            handleNotification(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home tap to open or close the drawer.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle icon in line with the drawer's state once restoration has finished.
        drawerToggle.syncState();
    }

    @Override
    public void onResumeBack() {
        Analytics.trackResume(this);
        AppEventsLogger.activateApp(this, getString(R.string.appeventsid));
        ApiClient.loadSponsor(this, new FutureCallback() {
            @Override
            public void onCompleted(Exception error, Object result) {
                sponsorView2.setVisibility(PreferenceHelper.isSponsorEnabled(MainActivity.this) ? View.VISIBLE : View.GONE);
                setSponsor();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
