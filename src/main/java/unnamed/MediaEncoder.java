package unnamed;

import tv.melsadex.sdk.adServer.parser.json.JsonEncoding;

/**
 * Checks that a chosen media file can be fetched before the ad is shown.
 */
public class MediaEncoder {

    /**
     * Sends a HEAD request for the file's URL, with the encoding service's headers when an
     * encoding is given. Blocks, so it must not run on the main thread. Returns null when the
     * request fails without an answer.
     */
    public static HttpResponse checkAvailability(MediaFile file, JsonEncoding encoding) {
        return new HttpRequest(file.getUrl(), "HEAD", encoding == null ? null : encoding.getHeaders()).send();
    }
}
