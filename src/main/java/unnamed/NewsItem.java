package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news item as the server sends it, kept locally in the "news" preferences together with the
 * user's like flag. An id that was never stored loads as an empty item with id 0.
 */
public class NewsItem {
    final JSONObject json;
    private final int likedFlag;

    NewsItem(JSONObject json, int likedFlag) {
        this.json = json;
        this.likedFlag = likedFlag;
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("news", Context.MODE_PRIVATE);
    }

    /**
     * Opens the local store early, so the first screen that reads it does not wait for the disk.
     */
    public static void initialize(Context ctx) {
        prefs(ctx);
    }

    /**
     * Stores an item fetched from the server; its like flag stays the local one.
     */
    static NewsItem save(Context ctx, JSONObject json) {
        int id = json.optInt("id");
        prefs(ctx).edit().putString("item_" + id, json.toString()).apply();
        return new NewsItem(json, prefs(ctx).getInt("liked_" + id, 0));
    }

    public static NewsItem loadNewsItem(Context ctx, int id) {
        String stored = prefs(ctx).getString("item_" + id, null);
        if (stored != null) {
            try {
                return new NewsItem(new JSONObject(stored), prefs(ctx).getInt("liked_" + id, 0));
            } catch (JSONException e) {
                Log.e("NewsItem", "stored item " + id, e);
            }
        }
        return new NewsItem(new JSONObject(), 0);
    }

    /**
     * Stores the new like flag (1 liked, 0 not) of the item.
     */
    public static void toggleLike(Context ctx, int id, int likedFlag) {
        prefs(ctx).edit().putInt("liked_" + id, likedFlag).apply();
    }

    private String sponsor(String name) {
        JSONObject sponsor = json.optJSONObject("sponsor");
        return sponsor == null ? "" : sponsor.optString(name);
    }

    public int getId() {
        return json.optInt("id");
    }

    /** The category id, resolved to a name and colour by CommentRenderer.setup. */
    public int getStyle() {
        return json.optInt("category");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getSummary() {
        return json.optString("summary");
    }

    public long getDateMillis() {
        return json.optLong("date");
    }

    public String getUrl() {
        return json.optString("url");
    }

    public String getImageUrl() {
        return json.optString("imageUrl");
    }

    /** 0 for an image, anything else for a video. */
    public int getMediaType() {
        return json.optInt("mediaType");
    }

    /** The video URL for MediaFragment. */
    public String getFragmentKey() {
        return json.optString("videoUrl");
    }

    /** 1 for a sponsored link. */
    public int getLinkType() {
        return json.optInt("linkType");
    }

    public String getTrackingUrl() {
        return json.optString("trackingUrl");
    }

    /** 1 when the item has an action button. */
    public int getActionType() {
        return json.optInt("actionType");
    }

    public String getActionText() {
        return json.optString("actionText");
    }

    public String getActionUrl() {
        return json.optString("actionUrl");
    }

    public String getAppTitle() {
        return json.optString("appTitle");
    }

    public String getAppSubtitle() {
        return json.optString("appSubtitle");
    }

    public String getAppImage() {
        return json.optString("appImage");
    }

    public int getLikes() {
        return json.optInt("likes");
    }

    /** 0 hides comments and likes. */
    public int getShowLikes() {
        return json.optInt("showLikes", 1);
    }

    public int getLikedFlag() {
        return likedFlag;
    }

    public boolean hasSponsor() {
        return json.has("sponsor");
    }

    public String getSponsorImageUrl() {
        return sponsor("image");
    }

    public String getSponsorImage2Url() {
        return sponsor("image2");
    }

    public String getSponsorTitle() {
        return sponsor("title");
    }

    public String getSponsorDescription() {
        return sponsor("description");
    }

    public String getSponsorCta() {
        return sponsor("cta");
    }
}
