package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A gallery image of a news item, read from the locally stored item.
 */
public class NewsImage {
    private final JSONObject json;

    NewsImage(JSONObject json) {
        this.json = json;
    }

    /**
     * The stored item's images in server order; empty when there are none or the item is unknown.
     */
    public static ArrayList<NewsImage> loadImages(Context ctx, int newsId) {
        ArrayList<NewsImage> images = new ArrayList<>();
        JSONArray array = NewsItem.loadNewsItem(ctx, newsId).json.optJSONArray("images");
        for (int i = 0; array != null && i < array.length(); i++) {
            images.add(new NewsImage(array.optJSONObject(i)));
        }
        return images;
    }

    public String getImageUrl() {
        return json.optString("url");
    }

    public String getThumbnailUrl() {
        return json.optString("thumbnail");
    }

    public String getDescription() {
        return json.optString("description");
    }
}
