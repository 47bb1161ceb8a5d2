package unnamed;

/**
 * An {@link AdViewHolder} that is passed along with a view it holds, e.g. with the skip countdown
 * in AdContent.bindTextView.
 */
public interface AdStateListener extends AdViewHolder {
}
