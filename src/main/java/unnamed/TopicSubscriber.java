package unnamed;

import android.content.Context;

import com.koushikdutta.async.future.FutureCallback;

/**
 * Subscribes this device to a push topic under one sender key; the news backend records it.
 */
public class TopicSubscriber {
    private final String key;

    private TopicSubscriber(String key) {
        this.key = key;
    }

    public static TopicSubscriber getInstance(String key) {
        return new TopicSubscriber(key);
    }

    public void subscribe(Context ctx, String topic, FutureCallback<Boolean> callback) {
        ApiClient.subscribe(ctx, key, topic, callback);
    }
}
