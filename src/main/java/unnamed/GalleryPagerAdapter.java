/*
 * Builds each page on demand by inflating the page layout and loading the image URL through
 * NewsListFragment.loadImage. It then sets the description, adds the page to the container and
 * returns the page view itself as the page's key. The key is what the other methods rely on:
 * isViewFromObject matches by identity and destroyItem removes that same view. The page count
 * follows imageUrls alone.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import it.obvatia.technews.R;

/**
 * Pages of the full-size gallery: page i shows image i with description i, so both lists must
 * have the same order and length.
 */
public class GalleryPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<String> imageUrls;
    private final ArrayList<String> descriptions;

    public GalleryPagerAdapter(Context context, ArrayList<String> imageUrls, ArrayList<String> descriptions) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.descriptions = descriptions;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a reference comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_gallery_page, container, false);
        NewsListFragment.loadImage(context, imageUrls.get(position), (ImageView) page.findViewById(R.id.gallery_page_image));
        ((TextView) page.findViewById(R.id.gallery_page_description)).setText(descriptions.get(position));
        // The page is added to the container here because PagerAdapter expects instantiateItem to
        // add it.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view that instantiateItem returned, hence the cast.
        container.removeView((View) object);
    }
}
