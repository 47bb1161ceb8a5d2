/*
 * Shows a list of other apps fetched from the server and opens the link of a tapped entry in an
 * external viewer. onCreate wires a RecyclerView to an adapter that reports taps back through
 * onItemSelected, then starts the asynchronous load. The load callback empties the adapter and
 * refills it only when a list arrives, so a failed load leaves the list empty. The up arrow and
 * the back key both finish the screen with the same slide animation.
 */
package it.obvatia.technews;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;

import unnamed.ApiClient;
import unnamed.AppInfo;
import unnamed.ItemSelectionListener;
import unnamed.OtherAppsAdapter;
import com.koushikdutta.async.future.FutureCallback;

public class AltreAppActivity extends AppCompatActivity implements ItemSelectionListener {
    ActionBar actionBar;

    /**
     * Enables the up arrow in the action bar; its taps arrive as android.R.id.home in
     * onOptionsItemSelected.
     */
    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.altre_app);
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it, usually a browser.
     */
    public void goToWebSite(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource flag locks the screen to portrait only on configurations that set it;
        // elsewhere rotation stays free.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_altre_app);
        setupActionBar();
        RecyclerView list = (RecyclerView) findViewById(R.id.listAltreApp);
        final OtherAppsAdapter adapter = new OtherAppsAdapter(this, this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        ApiClient.loadOtherApps(this, new FutureCallback<ArrayList<AppInfo>>() {
            @Override
            public void onCompleted(Exception error, ArrayList<AppInfo> result) {
                // Clearing first makes a repeated load replace the entries rather than append; on
                // error result is null and the list stays empty.
                adapter.clear();
                if (result != null)
                    adapter.addItems(result, 0);
            }
        });
    }

    @Override
    public void onItemSelected(Object... params) {
        // The adapter passes the tapped AppInfo as the first argument; entries without a link do
        // nothing.
        AppInfo app = (AppInfo) params[0];
        if (app.getLink() != null)
            goToWebSite(app.getLink());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed here and behaves like back; every other item falls through to the
        // framework.
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records an app activation with the analytics SDK each time the screen comes to the
        // front, using the id from resources.
        AppEventsLogger.activateApp(this, getString(R.string.appeventsid));
    }

}
