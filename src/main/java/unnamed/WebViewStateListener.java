package unnamed;

/**
 * The same events as {@link WebViewClientListener}, under the name MelsadexWebViewClient uses for
 * the listener it forwards them to.
 */
public interface WebViewStateListener extends WebViewClientListener {
}
