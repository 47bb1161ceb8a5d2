/*
 * Shows a grid of thumbnails and opens the full-screen gallery at the tapped cell. The grid's
 * adapter holds only the "thumbnails" list. The "immagini" and "descrizioni" lists and the
 * "idNews" extra are passed unchanged to GalleryActivity along with the tapped position, so the
 * thumbnail list must line up index by index with the image list. Cells with an empty URL show a
 * placeholder instead of loading an image.
 */
package it.obvatia.technews;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

import com.squareup.picasso.Picasso;

public class GrigliaActivity extends AppCompatActivity {

    ActionBar actionBar;
    /**
     * Kept so the click listener can build its intent with this activity as the Context.
     */
    Context context;

    private void setupActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.galleria);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_griglia);
        context = this;
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setupActionBar();
        GridView griglia = (GridView) findViewById(R.id.gridGalleria);

        final ArrayList<String> images = getIntent().getStringArrayListExtra("immagini");
        ArrayList<String> thumb = getIntent().getStringArrayListExtra("thumbnails");
        final ArrayList<String> testo = getIntent().getStringArrayListExtra("descrizioni");
        final ThumbnailAdapter adapter = new ThumbnailAdapter(this);
        // One cell per thumbnail URL, in order, so a cell's position is also its index in images
        // and descrizioni.
        for (String thumbnail : thumb) {
            adapter.add(thumbnail);
        }

        griglia.setAdapter(adapter);
        griglia.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GalleryActivity.class);
                intent.putStringArrayListExtra("immagini", images);
                intent.putStringArrayListExtra("descrizioni", testo);
                intent.putExtra("position", position);
                // Forwarded so the gallery can build the link it adds when sharing.
                intent.putExtra("idNews", getIntent().getStringExtra("idNews"));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_top, android.R.anim.fade_out);
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean flag = true;
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                flag = super.onOptionsItemSelected(menuItem);
                break;
        }
        return flag;
    }

    /**
     * ArrayAdapter of thumbnail URLs; resource id 0 is passed because getView inflates its own
     * cell layout.
     */
    class ThumbnailAdapter extends ArrayAdapter<String> {
        public ThumbnailAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled cell is reused; a new one is inflated only when none is offered.
            if (convertView == null) {
                v = LayoutInflater.from(getContext()).inflate(R.layout.item_griglia, null);
            }
            ImageView image = (ImageView) v.findViewById(R.id.gridItemImage);
            // An empty string marks a missing thumbnail and shows the placeholder directly; the
            // else branch also keeps a recycled cell from showing its previous image, and the same
            // placeholder covers loading and failure.
            if(!getItem(position).equals("")) {
                Picasso.with(getContext()).load(getItem(position)).placeholder(R.drawable.bg_image_placeholder_square).error(R.drawable.bg_image_placeholder_square).into(image);
            }
            else{
                image.setImageResource(R.drawable.bg_image_placeholder_square);
            }
            return v;
        }
    }
}
