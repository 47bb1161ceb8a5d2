package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import tv.melsadex.sdk.adContent.AdContent;

/**
 * Process-wide register of the ads being shown, so that activities started with an ad's id in
 * their extras (browser, fullscreen) reach the same AdContent. Ids start at 1, so a missing extra
 * (0) finds nothing. Main thread only.
 */
public class AdContentRegistry {

    private static final SparseArray<AdContent> contents = new SparseArray<>();
    private static int lastId = 0;

    public static int register(AdContent adContent) {
        lastId++;
        contents.put(lastId, adContent);
        return lastId;
    }

    /**
     * Null for an unknown or unregistered id.
     */
    public static AdContent get(int id) {
        return contents.get(id);
    }

    public static void unregister(int id) {
        contents.remove(id);
    }

    /**
     * The registered ads, oldest first.
     */
    public static List<AdContent> getAll() {
        List<AdContent> all = new ArrayList<>();
        for (int i = 0; i < contents.size(); i++) {
            all.add(contents.valueAt(i));
        }
        return all;
    }
}
