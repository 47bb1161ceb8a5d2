package unnamed;

import org.json.JSONObject;

/**
 * One comment of a news item, as the server lists it.
 */
public class Comment {
    private final JSONObject json;

    Comment(JSONObject json) {
        this.json = json;
    }

    public String getAuthor() {
        return json.optString("author");
    }

    public String getText() {
        return json.optString("text");
    }

    public long getDateMillis() {
        return json.optLong("date");
    }
}
