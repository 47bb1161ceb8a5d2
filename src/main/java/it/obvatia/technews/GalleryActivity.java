/*
 * Pages through full-size images with captions, received as parallel lists in the "immagini" and
 * "descrizioni" extras, starting at the page in the "position" extra. The share action downloads
 * the current image as a bitmap with Ion and, once it arrives, shares it with its caption and a
 * link built from the "idNews" extra. The up arrow and the back key both finish with a slide
 * animation.
 */
package it.obvatia.technews;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import it.obvatia.technews.adapter.ExtendedViewPager;

import java.util.ArrayList;

import unnamed.GalleryPagerAdapter;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.async.future.FutureCallback;
import unnamed.ShareHelper;

public class GalleryActivity extends AppCompatActivity {
    ActionBar actionBar;
    ExtendedViewPager viewPager;
    /**
     * Both lists come from the intent extras and are read with the same page index, so
     * descriptions needs an entry for every index of images.
     */
    ArrayList<String> images ;
    ArrayList<String> descriptions;

    /**
     * Kept so the anonymous download callback can reach the activity as a Context.
     */
    Context context;

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        // An empty title leaves the action bar with just the up arrow and the menu items.
        actionBar.setTitle("");
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        context = this;
        setupActionBar();
        viewPager = (ExtendedViewPager) findViewById(R.id.viewPager);
        images = getIntent().getStringArrayListExtra("immagini");
        descriptions = getIntent().getStringArrayListExtra("descrizioni");
        GalleryPagerAdapter adapter = new GalleryPagerAdapter(this,images,descriptions);
        viewPager.setAdapter(adapter);
        // Defaults to the first page when no position is passed; GrigliaActivity sends the index
        // of the tapped cell.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from being duplicated if the menu is built again.
        menu.clear();

        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_dettaglio, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean flag = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_share:

                final int position = viewPager.getCurrentItem();
                // The download is asynchronous, so sharing happens only in the completion
                // callback.
                Ion.with(this).load(images.get(position)).asBitmap().setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception error, Bitmap result) {
                        // The description is that of the page shown at the tap, as the image is,
                        // even if the user swiped in the meantime.
                        String title = descriptions.get(position) + " http://articles.example/?n=" + getIntent().getStringExtra("idNews");
                        ShareHelper.share(context, title, result);
                    }
                });

                break;
            default:
                flag = super.onOptionsItemSelected(menuItem);
                break;
        }
        return flag;
    }
}
