package unnamed;

import android.content.Context;

/**
 * Read status of news items by id, kept in the "status" preferences: 0 unread, 1 read.
 */
public class NewsStatusStore {
    public static void setStatus(Context ctx, int idNews, int status) {
        ctx.getSharedPreferences("status", Context.MODE_PRIVATE).edit().putInt(String.valueOf(idNews), status).apply();
    }

    public static int getStatus(Context ctx, int idNews) {
        return ctx.getSharedPreferences("status", Context.MODE_PRIVATE).getInt(String.valueOf(idNews), 0);
    }
}
