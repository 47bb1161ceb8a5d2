package unnamed;

/**
 * A MediaFile element of a VAST document, one of the files ScreenMetrics chooses from.
 */
public class VastMediaFile extends MediaFile {

    public VastMediaFile(String url) {
        super(url);
    }
}
