/*
 * Base activity that shows a sponsor banner at the top of a screen, driven by the sponsor settings
 * in PreferenceHelper. setSponsor shows or hides the banner, loads its logo with Picasso and opens
 * the sponsor link on tap. It finds its views by id, so a subclass must call it after
 * setContentView with a layout that contains top_sponsor and top_sponsor_logo.
 */
package it.obvatia.technews.utils;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import it.obvatia.technews.R;

import unnamed.FormValidator;
import com.squareup.picasso.Picasso;
import unnamed.PreferenceHelper;

public class TopSponsorActivity extends AppCompatActivity{
    View sponsorView;
    ImageView sponsorImage;

    @Override
    protected void onResume() {
        super.onResume();
        onResumeBack();
    }

    /** Resume hook for subclasses, run at the end of onResume. */
    public void onResumeBack() {
    }

    public void setSponsor(){
        sponsorView = findViewById(R.id.top_sponsor);
        sponsorImage = findViewById(R.id.top_sponsor_logo);

        if(PreferenceHelper.isSponsorEnabled(this)){
            sponsorView.setVisibility(View.VISIBLE);
            sponsorView.setBackgroundColor(FormValidator.adjustColor(getResources().getColor(R.color.thumbnail_background)));

            String imageUrl = PreferenceHelper.getSponsorImageUrl(this);

            // A null or empty URL skips the load and leaves whatever the image view already shows.
            if(imageUrl != null && imageUrl.length()>0){
                Picasso
                .with(this)
                .load(imageUrl)
                .into(sponsorImage);
            }

            sponsorImage.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // The link is read at click time rather than when setSponsor ran, so a changed
                    // preference takes effect without another setSponsor call. Only values
                    // starting with "http", which covers http and https, are opened.
                    String url = PreferenceHelper.getSponsorLinkUrl(TopSponsorActivity.this);
                    if(url != null && url.length()>0 && url.startsWith("http")){
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(PreferenceHelper.getSponsorLinkUrl(TopSponsorActivity.this)));
                        startActivity(intent);
                    }
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the disabled banner takes no space in the layout.
            sponsorView.setVisibility(View.GONE);
        }
    }
}
