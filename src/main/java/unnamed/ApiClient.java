package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Pair;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import it.obvatia.technews.R;

/**
 * Client of the news backend at R.string.api_base_url. Requests go through Ion, answers are JSON
 * objects, and what other classes read later is stored in SharedPreferences. Ion runs every
 * callback on the main thread.
 */
public class ApiClient {
    /** Message of the login error for a right password whose user has not accepted the terms. */
    public static final String TERMS_REQUIRED = "terms_required";

    private static Builders.Any.B request(Context ctx, String method, String path) {
        return Ion.with(ctx).load(method, ctx.getString(R.string.api_base_url) + path).noCache();
    }

    private static SharedPreferences loginPrefs(Context ctx) {
        return ctx.getSharedPreferences("login", Context.MODE_PRIVATE);
    }

    /**
     * Parses the JSON answer into the result. A failed request or parse, or a refusal from
     * checkSuccess, calls back with that error and the failed value.
     */
    private abstract static class Reply<T> implements FutureCallback<String> {
        private final FutureCallback<T> callback;
        private final T failed;

        Reply(FutureCallback<T> callback, T failed) {
            this.callback = callback;
            this.failed = failed;
        }

        abstract T parse(JSONObject json) throws Exception;

        @Override
        public void onCompleted(Exception error, String body) {
            T result = failed;
            if (error == null) {
                try {
                    result = parse(new JSONObject(body));
                } catch (Exception e) {
                    error = e;
                }
            }
            callback.onCompleted(error, result);
        }
    }

    /** A {"success":false,"message":...} answer becomes an exception with the server's message. */
    private static void checkSuccess(JSONObject json) throws Exception {
        if (!json.optBoolean("success")) throw new Exception(json.optString("message"));
    }

    /** Reply of a request whose answer is only success or a refusal: true, or false with the message. */
    private static Reply<Boolean> confirmed(FutureCallback<Boolean> callback) {
        return new Reply<Boolean>(callback, false) {
            @Override
            Boolean parse(JSONObject json) throws Exception {
                checkSuccess(json);
                return true;
            }
        };
    }

    /** Stores the server's categories for CommentRenderer.getAll. Calls back true or false. */
    public static void syncCategories(final Context ctx, FutureCallback<Boolean> callback) {
        request(ctx, "GET", "categories").asString().setCallback(new Reply<Boolean>(callback, false) {
            @Override
            Boolean parse(JSONObject json) throws JSONException {
                CommentRenderer.saveAll(ctx, json.getJSONArray("categories"));
                return true;
            }
        });
    }

    /** Stores the server's config (sponsor, ad switches, intervals, terms URL) for PreferenceHelper. */
    public static void loadSponsor(final Context ctx, FutureCallback<Boolean> callback) {
        request(ctx, "GET", "config").asString().setCallback(new Reply<Boolean>(callback, false) {
            @Override
            Boolean parse(JSONObject json) throws JSONException {
                PreferenceHelper.saveConfig(ctx, json);
                return true;
            }
        });
    }

    /**
     * A non-empty query searches all news by word; otherwise the category's news (Generic or null:
     * all, Top: the top news). The items are stored locally; null on failure.
     */
    public static void loadNews(final Context ctx, CommentRenderer category, String query, FutureCallback<ArrayList<NewsItem>> callback) {
        String path = "news";
        if (query != null && query.length() > 0) {
            path = "news/search?q=" + Uri.encode(query);
        } else if (category != null && category.getId() == CommentRenderer.TOP_ID) {
            path = "news/top";
        } else if (category != null && category.getId() != CommentRenderer.GENERIC_ID) {
            path = "news?category=" + category.getId();
        }
        request(ctx, "GET", path).asString().setCallback(new Reply<ArrayList<NewsItem>>(callback, null) {
            @Override
            ArrayList<NewsItem> parse(JSONObject json) throws JSONException {
                JSONArray array = json.getJSONArray("news");
                ArrayList<NewsItem> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(NewsItem.save(ctx, array.getJSONObject(i)));
                }
                return list;
            }
        });
    }

    /**
     * Fetches and stores one item (with its gallery images) and counts it as opened for the
     * interstitial counter. Null on failure, including an unknown id.
     */
    public static void getNews(final Context ctx, int newsId, FutureCallback<NewsItem> callback) {
        request(ctx, "GET", "news/" + newsId).asString().setCallback(new Reply<NewsItem>(callback, null) {
            @Override
            NewsItem parse(JSONObject json) throws JSONException {
                NewsItem item = NewsItem.save(ctx, json.getJSONObject("news"));
                PreferenceHelper.countNewsOpened(ctx);
                return item;
            }
        });
    }

    /** Comments of one item, oldest first; null on failure. */
    public static void getComments(Context ctx, int newsId, FutureCallback<ArrayList<Comment>> callback) {
        request(ctx, "GET", "news/" + newsId + "/comments").asString().setCallback(new Reply<ArrayList<Comment>>(callback, null) {
            @Override
            ArrayList<Comment> parse(JSONObject json) throws JSONException {
                JSONArray array = json.getJSONArray("comments");
                ArrayList<Comment> comments = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    comments.add(new Comment(array.getJSONObject(i)));
                }
                return comments;
            }
        });
    }

    /** Posts a comment as the stored login. Calls back true, or false with the server's message. */
    public static void postComment(Context ctx, int newsId, String text, FutureCallback<Boolean> callback) {
        request(ctx, "POST", "news/" + newsId + "/comments")
                .setBodyParameter("username", loginPrefs(ctx).getString("username", ""))
                .setBodyParameter("password", loginPrefs(ctx).getString("password", ""))
                .setBodyParameter("text", text)
                .asString().setCallback(confirmed(callback));
    }

    /**
     * Calls back a Pair of (accepted, server message); null when the server could not be reached.
     */
    public static void register(Context ctx, String username, String email, String password, String firstName, String lastName,
                                String gender, long birthDate, boolean termsAccepted, FutureCallback<Pair<Boolean, String>> callback) {
        request(ctx, "POST", "register")
                .setBodyParameter("username", username)
                .setBodyParameter("email", email)
                .setBodyParameter("password", password)
                .setBodyParameter("firstName", firstName)
                .setBodyParameter("lastName", lastName)
                .setBodyParameter("gender", gender)
                .setBodyParameter("birthDate", String.valueOf(birthDate))
                .setBodyParameter("terms", String.valueOf(termsAccepted))
                .asString().setCallback(new Reply<Pair<Boolean, String>>(callback, null) {
                    @Override
                    Pair<Boolean, String> parse(JSONObject json) {
                        return new Pair<>(json.optBoolean("success"), json.optString("message", null));
                    }
                });
    }

    /**
     * On success stores the "login" prefs (loggato, username, password) and calls back true. A
     * wrong password calls back false with the server's message; a user who has not accepted the
     * terms gets username and password stored, loggato false, and the error TERMS_REQUIRED.
     */
    public static void login(final Context ctx, final String username, final String password, FutureCallback<Boolean> callback) {
        request(ctx, "POST", "login")
                .setBodyParameter("username", username)
                .setBodyParameter("password", password)
                .asString().setCallback(new Reply<Boolean>(callback, false) {
                    @Override
                    Boolean parse(JSONObject json) throws Exception {
                        checkSuccess(json);
                        boolean termsAccepted = json.getBoolean("termsAccepted");
                        loginPrefs(ctx).edit()
                                .putString("username", username)
                                .putString("password", password)
                                .putBoolean("loggato", termsAccepted)
                                .apply();
                        if (!termsAccepted) throw new Exception(TERMS_REQUIRED);
                        return true;
                    }
                });
    }

    /** Accepts the terms for the stored username. Calls back true or false. */
    public static void acceptTerms(Context ctx, FutureCallback<Boolean> callback) {
        request(ctx, "POST", "terms")
                .setBodyParameter("username", loginPrefs(ctx).getString("username", ""))
                .setBodyParameter("password", loginPrefs(ctx).getString("password", ""))
                .asString().setCallback(confirmed(callback));
    }

    /**
     * Calls back at once with the apps stored by the last load, if any, then with the server's
     * list; on failure again with the stored list, which is null when there is none.
     */
    public static void loadOtherApps(Context ctx, FutureCallback<ArrayList<AppInfo>> callback) {
        final SharedPreferences prefs = ctx.getSharedPreferences("apps", Context.MODE_PRIVATE);
        ArrayList<AppInfo> stored = AppInfo.list(prefs.getString("list", null));
        if (stored != null) callback.onCompleted(null, stored);
        request(ctx, "GET", "apps").asString().setCallback(new Reply<ArrayList<AppInfo>>(callback, stored) {
            @Override
            ArrayList<AppInfo> parse(JSONObject json) throws JSONException {
                String apps = json.getJSONArray("apps").toString();
                prefs.edit().putString("list", apps).apply();
                return AppInfo.list(apps);
            }
        });
    }

    /** Records this device's subscription to a push topic (used by TopicSubscriber). */
    static void subscribe(Context ctx, String key, String topic, FutureCallback<Boolean> callback) {
        request(ctx, "POST", "subscribe")
                .setBodyParameter("key", key)
                .setBodyParameter("topic", topic)
                .setBodyParameter("username", loginPrefs(ctx).getString("username", ""))
                .asString().setCallback(confirmed(callback));
    }
}
