package unnamed;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A video file of the ad: its address and the attributes VAST gives it.
 */
public class MediaFile {

    /** Null when the address is not a valid URL. */
    public URL url;
    public String type;
    public int width;
    public int height;
    public int bitrate;

    public MediaFile(String url) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            this.url = null;
        }
    }

    /**
     * The address, or null when it is not a valid URL.
     */
    public String getUrl() {
        return url == null ? null : url.toString();
    }
}
