package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One of the publisher's other apps. The link is null when the app has none.
 */
public class AppInfo {
    private final JSONObject json;

    AppInfo(JSONObject json) {
        this.json = json;
    }

    /**
     * Parses a stored JSON array of apps; null when there is none or it does not parse.
     */
    static ArrayList<AppInfo> list(String apps) {
        if (apps == null) return null;
        try {
            JSONArray array = new JSONArray(apps);
            ArrayList<AppInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(new AppInfo(array.getJSONObject(i)));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getName() {
        return json.optString("name");
    }

    public String getLink() {
        return json.isNull("link") ? null : json.optString("link");
    }

    public String getImageUrl() {
        return json.optString("image");
    }
}
