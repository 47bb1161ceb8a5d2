/*
 * Shows the comments of one news item with native ads mixed in, and lets the user post new ones.
 * loadCommentsAndAds fetches the comments, works out how many ads fit and asks NativeAdsManager
 * for them. The list is drawn only when the ads listener reports back, through refreshList, which
 * rebuilds the adapter and inserts null ad slots. Posting a comment reloads the whole list and
 * subscribes to the item's comment topic. adInterval, adCount and comments are shared between
 * these steps and the ad callbacks.
 */
package it.obvatia.technews.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;

import it.obvatia.technews.R;
import it.obvatia.technews.login.LoginActivity;

import java.util.ArrayList;

import unnamed.AdTracker;
import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.AppUtils;
import android.support.v4.content.ContextCompat;
import unnamed.Comment;
import unnamed.CommentRenderer;
import unnamed.CommentsAdapter;
import unnamed.KeyboardUtils;
import unnamed.NewsItem;
import unnamed.PreferenceHelper;
import com.koushikdutta.async.future.FutureCallback;
import unnamed.TopicSubscriber;

public class CommentiActivity extends AppCompatActivity implements NativeAdsManager.Listener {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView emptyView;
    Context context;
    CommentsAdapter adapter;
    NewsItem newsItem;
    /**
     * Read from the "idNews" extra, 0 when the extra is missing; used for loading, posting and the
     * topic name.
     */
    int newsId;
    EditText commentInput;
    private NativeAdsManager adsManager;
    /**
     * Comments between ad slots, read from preferences in onCreate; 0 means no ads, and an ad
     * error sets it to 0 for the rest of this activity's life.
     */
    int adInterval = 0;
    /**
     * Number of ads requested, comments.size() / adInterval; reset to 0 on an ad error.
     */
    int adCount = 0;
    ArrayList<Comment> comments = new ArrayList<>();

    /**
     * Starts the login screen when the "login" preferences lack a true "loggato" flag; focus and
     * click on the comment box both call it.
     */
    private void openLoginIfNeeded() {
        SharedPreferences login = getSharedPreferences("login", MODE_PRIVATE);
        if (!login.getBoolean("loggato", false)) {
            startActivity(new Intent(context, LoginActivity.class));
            overridePendingTransition(R.anim.enter_up, android.R.anim.fade_out);
        }
    }

    /**
     * isblocco true keeps the current interval; false sets it to 0, so this pass and every later
     * reload insert no ad slots.
     */
    private void refreshList(boolean isblocco) {
        // A new adapter is built on each refresh, so it picks up the current adsManager, adCount
        // and adInterval.
        setupAdapter();
        adapter.clear();
        if (!isblocco) adInterval = 0;
        int count = 0;
        for (Comment comment : comments) {
            adapter.addComment(comment);
            // For example, interval 10 and 25 comments put a null after the 10th and 20th comment:
            // 27 entries, matching adCount 2.
            if (adInterval != 0) {
                count++;
                if (count == adInterval) {
                    // a null entry marks an ad slot
                    adapter.addComment(null);
                    count = 0;
                }
            }
        }
        if (adapter.getItemCount() != 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        progressBar.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
        // Subtracts adCount from the adapter's item count before passing the number on, and only
        // when AdTracker.activity is set.
        if (AdTracker.activity != null) AdTracker.activity.onLikesChanged(adapter.getItemCount() - adCount);
    }

    private void loadCommentsAndAds() {
        ApiClient.getComments(this, newsId, new FutureCallback<ArrayList<Comment>>() {
            @Override
            public void onCompleted(Exception error, ArrayList<Comment> result) {
                // A null result (the load failed) hides the progress bar and shows the empty view.
                if (result != null) {
                    comments = result;
                    // Integer division drops a partial block: 9 comments with interval 10 request
                    // no ads.
                    adCount = adInterval != 0 ? comments.size() / adInterval : 0;
                    adsManager = new NativeAdsManager(context, context.getString(R.string.analytics_id_comments_footer), adCount);
                    adsManager.setListener(CommentiActivity.this);
                    // The progress bar stays up until onAdsLoaded or onAdError calls refreshList.
                    adsManager.loadAds();
                } else {
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setupAdapter() {
            adapter = new CommentsAdapter(this, adsManager, adCount, adInterval);
        CommentRenderer commentRenderer = new CommentRenderer();
        // newsItem must already be loaded (onCreate does this before the first fetch), since the
        // header shows its title.
        commentRenderer.init(this, newsItem.getTitle());
        adapter.setHeader(commentRenderer);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onAdError(AdError adError) {
        // With adCount zero and refreshList(false) clearing the interval, the comments are still
        // shown, without any ad slots.
        adCount = 0;
        refreshList(false);
    }

    @Override
    public void onAdsLoaded() {
        refreshList(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commenti);
        context = this;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
        }
        newsId = getIntent().getIntExtra("idNews", 0);
        newsItem = NewsItem.loadNewsItem(this, getIntent().getIntExtra("idNews", 0));
        // Read before the first load, so the ad arithmetic in loadCommentsAndAds has its interval.
        adInterval = PreferenceHelper.getAdInterval(context);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        recyclerView = (RecyclerView) findViewById(R.id.rv_commenti);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        View editTextContainer = findViewById(R.id.scriviCommento);
        commentInput = (EditText) findViewById(R.id.titololinea2);
        editTextContainer.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.colorCoolLight),
                PorterDuff.Mode.SRC_ATOP);
        emptyView = (TextView) findViewById(R.id.listview_empty_commenti);
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    openLoginIfNeeded();
                }
            }
        });
        commentInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginIfNeeded();
            }
        });
        FloatingActionButton floatingActionButton = (FloatingActionButton) findViewById(R.id.floatingActionButton);
        if (AppUtils.isTechNews()) {
            floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorTechNewsAccent)));
        }
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard hides on every tap, even when the box is empty and nothing is
                // posted.
                KeyboardUtils.hideKeyboard((Activity) context);
                if (commentInput.getText().toString().length() > 0) {
                    ApiClient.postComment(context, newsId, commentInput.getText().toString(), new FutureCallback<Boolean>() {
                        @Override
                        public void onCompleted(Exception error, Boolean result) {
                            // After a successful post the list is fetched again, which also
                            // requests a fresh set of ads, and the input box is cleared.
                            if (result) {
                                loadCommentsAndAds();
                                commentInput.setText("");
                                // The topic name is the prefix string followed by the news id, for
                                // example the prefix plus "42" for item 42; success is only
                                // logged.
                                TopicSubscriber.getInstance(getString(R.string.key_topic_comment)).subscribe(context, getString(R.string.prefix_topic) + String
                                        .valueOf(newsId), new FutureCallback<Boolean>() {
                                    @Override
                                    public void onCompleted(Exception error, Boolean result) {
                                        if (result) {
                                            Log.d("iscritto", "al topic del commento");
                                        }
                                    }
                                });

                            }
                        }
                    });
                }
            }
        });
        // First fetch; nothing shows until the ad callbacks fire, or until the fetch fails and the
        // empty view appears.
        loadCommentsAndAds();
        Analytics.trackScreen(this, "Commenti Notizia ID " + String.valueOf(newsId));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so it leaves with the same slide animation.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
