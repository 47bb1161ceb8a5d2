package unnamed;

/**
 * Receives the counter shown on a news item's likes badge.
 */
public interface LikesListener {
    void onLikesChanged(int likes);
}
