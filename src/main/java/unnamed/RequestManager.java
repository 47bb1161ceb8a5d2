package unnamed;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.melsadex.sdk.publisher.MelsadexLog;

/**
 * Sends queued requests (tracking pixels) one after another on a background thread, in the order
 * they were added. Fire and forget: the answers are only logged.
 */
public class RequestManager {

    private static final String TAG = "RequestManager";
    private static RequestManager instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private RequestManager() {
    }

    /**
     * One queue per process; the context is not kept.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void add(final HttpRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = request.send();
                MelsadexLog.verbose(TAG, request.getUrl() + " -> "
                        + (response == null ? "failed" : Integer.toString(response.getStatusCode())));
            }
        });
    }
}
