package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import it.obvatia.technews.R;

/**
 * A news category (id, name, hex colour). The same class resolves a news item's style to its
 * category (setup) and names the header row of the comments list (init). Generic (id 0) and Top
 * (id -1) are local; the others are the server's, stored by ApiClient.syncCategories.
 */
public class CommentRenderer {
    public static final int GENERIC_ID = 0;
    public static final int TOP_ID = -1;

    private int id;
    private String name;
    private String color;

    public CommentRenderer() {
    }

    CommentRenderer(int id, String name, String color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    private static String accentColor(Context ctx) {
        return String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(ctx, R.color.accent));
    }

    public static CommentRenderer getGenericCategory(Context ctx) {
        return new CommentRenderer(GENERIC_ID, ctx.getString(R.string.category_generic), accentColor(ctx));
    }

    public static CommentRenderer getTopCategory(Context ctx) {
        return new CommentRenderer(TOP_ID, ctx.getString(R.string.category_top), accentColor(ctx));
    }

    static void saveAll(Context ctx, JSONArray categories) {
        ctx.getSharedPreferences("categories", Context.MODE_PRIVATE).edit().putString("list", categories.toString()).apply();
    }

    /** The server's categories as last synced; empty before the first sync. */
    public static ArrayList<CommentRenderer> getAll(Context ctx) {
        ArrayList<CommentRenderer> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(ctx.getSharedPreferences("categories", Context.MODE_PRIVATE).getString("list", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject category = array.getJSONObject(i);
                list.add(new CommentRenderer(category.getInt("id"), category.getString("name"), category.getString("color")));
            }
        } catch (JSONException e) {
            Log.e("CommentRenderer", "stored categories", e);
        }
        return list;
    }

    /**
     * Takes the name and colour of the category whose id is style; an unknown id gives Generic's.
     */
    public void setup(Activity activity, int style) {
        CommentRenderer found = getGenericCategory(activity);
        for (CommentRenderer category : getAll(activity)) {
            if (category.id == style) found = category;
        }
        id = found.id;
        name = found.name;
        color = found.color;
    }

    /** Makes this the comments list header with the news title. */
    public void init(Context ctx, String title) {
        name = title;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public String getCategory() {
        return name;
    }
}
