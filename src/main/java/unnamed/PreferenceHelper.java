/*
 * Keeps the server config as flat keys in one preferences store and the opened-news counter in a
 * separate "banner" store. Each getter reads with a default that turns its feature off (false, 0
 * or empty), so before the first saveConfig the sponsor and every ad switch read as off.
 * saveConfig writes all keys through a single editor. Readers therefore see either the whole new
 * config or the old one.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings from the server's config (sponsor, ad switches, intervals, terms page), stored by
 * ApiClient.loadSponsor in the "config" preferences, and the "banner" news counter.
 */
public class PreferenceHelper {

    private static SharedPreferences config(Context ctx) {
        return ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * The get* calls throw JSONException when a key is missing or has the wrong type. The throw
     * comes before apply, so nothing from this config is stored and the old values stay. Only the
     * sponsor's image and link are optional: optString stores an empty string when they are
     * absent.
     */
    static void saveConfig(Context ctx, JSONObject json) throws JSONException {
        JSONObject sponsor = json.getJSONObject("sponsor");
        // apply updates the in-memory values at once and writes to disk in the background. Getters
        // called right after saveConfig already see the new values.
        config(ctx).edit()
                .putBoolean("sponsorEnabled", sponsor.getBoolean("enabled"))
                .putString("sponsorImage", sponsor.optString("image"))
                .putString("sponsorLink", sponsor.optString("link"))
                .putBoolean("facebookBanner", json.getBoolean("facebookBanner"))
                .putBoolean("facebookInterstitial", json.getBoolean("facebookInterstitial"))
                .putBoolean("adMobInterstitial", json.getBoolean("adMobInterstitial"))
                .putBoolean("gmsBanner", json.getBoolean("gmsBanner"))
                .putBoolean("inRead", json.getBoolean("inRead"))
                .putBoolean("inBoard", json.getBoolean("inBoard"))
                .putInt("commentsAdInterval", json.getInt("commentsAdInterval"))
                .putInt("interstitialInterval", json.getInt("interstitialInterval"))
                .putString("termsUrl", json.getString("termsUrl"))
                .apply();
    }

    public static boolean isSponsorEnabled(Context ctx) {
        return config(ctx).getBoolean("sponsorEnabled", false);
    }

    public static String getSponsorImageUrl(Context ctx) {
        return config(ctx).getString("sponsorImage", "");
    }

    public static String getSponsorLinkUrl(Context ctx) {
        return config(ctx).getString("sponsorLink", "");
    }

    public static String getTermsUrl(Context ctx) {
        return config(ctx).getString("termsUrl", "");
    }

    /** Nothing in the app stores this flag, so it answers false. */
    public static boolean isPremium(Context ctx) {
        return config(ctx).getBoolean("premium", false);
    }

    public static boolean isFacebookBanner(Context ctx) {
        return config(ctx).getBoolean("facebookBanner", false);
    }

    public static boolean isFacebookInterstitial(Context ctx) {
        return config(ctx).getBoolean("facebookInterstitial", false);
    }

    public static boolean isAdMobInterstitial(Context ctx) {
        return config(ctx).getBoolean("adMobInterstitial", false);
    }

    public static boolean isGmsBannerEnabled(Context ctx) {
        return config(ctx).getBoolean("gmsBanner", false);
    }

    public static boolean isInReadEnabled(Context ctx) {
        return config(ctx).getBoolean("inRead", false);
    }

    public static boolean isInBoardEnabled(Context ctx) {
        return config(ctx).getBoolean("inBoard", false);
    }

    /** Comments between two native ad slots; 0 means no ads. */
    public static int getAdInterval(Context ctx) {
        return config(ctx).getInt("commentsAdInterval", 0);
    }

    public static int getInterstitialInterval(Context ctx) {
        // Reads 0 until a config has been saved.
        return config(ctx).getInt("interstitialInterval", 0);
    }

    /** News items opened since the detail screen last reset the "banner" news_count. */
    public static int getNewsCounter(Context ctx) {
        return ctx.getSharedPreferences("banner", Context.MODE_PRIVATE).getInt("news_count", 0);
    }

    /** Counts one news item opened in the detail screen. */
    static void countNewsOpened(Context ctx) {
        // Read, add one, write. apply makes the new value readable at once, so back-to-back calls
        // on the main thread each count. For example, 4 becomes 5, then 6.
        SharedPreferences banner = ctx.getSharedPreferences("banner", Context.MODE_PRIVATE);
        banner.edit().putInt("news_count", banner.getInt("news_count", 0) + 1).apply();
    }
}
