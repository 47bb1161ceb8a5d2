package unnamed;

import com.koushikdutta.async.future.FutureCallback;

/**
 * Callback of the ApiClient calls: onCompleted(error, result), run on the main thread.
 */
public interface ResultCallback<T> extends FutureCallback<T> {
}
