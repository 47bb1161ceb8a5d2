/*
 * Loads ads straight through AdContentData from the JSON the local ad server returns, without any
 * views. The tests check which AdErrorType a bad ad produces and which VAST error hit it sends.
 * They also check how an encoding service in a "tools" block rewrites an unsupported media URL,
 * and that an offset event fires once with its macros filled. Each load() records the listener's
 * outcome in result, and tracking hits are read after a short sleep because they arrive
 * asynchronously.
 */
package tv.melsadex.sdk.adServer.adObject;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;
import tv.melsadex.sdk.adServer.parser.json.JsonParser;
import unnamed.AdErrorType;
import unnamed.AdLoadListener;

/** The load rules under the ad player: failure codes, the encoding service, offset events and macros. */
@RunWith(RobolectricTestRunner.class)
public class AdContentDataTest {
    /**
     * An inline VAST ad whose only media file is video/x-flv at 640x360, with an error URL
     * carrying [ERRORCODE]; {base} and {media} are filled in when the server sends it.
     */
    private static final String FLV = "{\"type\":\"VastXml\",\"media\":\"technews.mp4\",\"settings\":{},\"events\":[],"
            + "\"vast\":[\"<VAST><Ad><InLine><Error>{base}/track/error?code=[ERRORCODE]</Error><Creatives><Creative>"
            + "<Linear><Duration>00:00:20</Duration><MediaFile type='video/x-flv' width='640' height='360'>{base}/media/{media}</MediaFile>"
            + "</Linear></Creative></Creatives></InLine></Ad></VAST>\"]}";
    @Rule
    public final AdServer ads = new AdServer(0);
    /**
     * Either "loaded" or the error type's name; each load overwrites it.
     */
    private String result;

    /** Loads ad ref as the ad server sends it, with the given "tools" block when not null. */
    private AdContentData load(String ref, String tools) throws Exception {
        String body;
        try (InputStream in = new URL(ads.baseUrl() + "ad?ref=" + ref).openStream()) {
            body = new String(in.readAllBytes(), UTF_8);
        }
        if (tools != null) {
            // Splices "tools" in as the first key by replacing the body's opening brace, so the
            // body must start with "{".
            body = "{\"tools\":" + tools + "," + body.substring(1);
        }
        AdContentData ad = new AdContentData();
        // The pid is set before loading because the [PID] macro takes its value.
        ad.setPid(ref);
        ad.loadAd(RuntimeEnvironment.getApplication(), new JsonParser().toJsonVast(body.getBytes(UTF_8)),
                new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        result = "loaded";
                    }

                    @Override
                    public void onAdFailed(AdErrorType type) {
                        result = type.name();
                    }
                });
        // The tests read result right after this returns, so they rely on loadAd reporting to the
        // listener before it returns.
        return ad;
    }

    private List<String> hitsAfterAWhile(String prefix) throws InterruptedException {
        // The pause gives asynchronous tracking hits time to arrive, and makes an empty list a
        // meaningful result.
        Thread.sleep(300);
        return ads.hits(prefix);
    }

    @Test
    public void failuresAndTheEncodingService() throws Exception {
        // An ad of an unhandled type fails as InternalError and sends no tracking hit.
        load("test-othertype", null);
        assertEquals("InternalError", result);
        assertEquals(List.of(), hitsAfterAWhile("/track/"));

        // Replacing Linear with NonLinear gives AdFailsToLoad and VAST error 101, a schema
        // validation error.
        ads.putAd("schema", FLV.replace("Linear", "NonLinear"));
        load("schema", null);
        assertEquals("AdFailsToLoad", result);
        assertEquals(List.of("/track/error?code=101"), hitsAfterAWhile("/track/"));

        // Clears the hits so the next list holds only the FLV ad's.
        ads.clearHits();
        ads.putAd("flv", FLV);
        load("flv", null);
        // Without an encoding service, the FLV file yields VAST error 403, no supported media
        // file.
        assertEquals(List.of("/track/error?code=403"), hitsAfterAWhile("/track/"));
        AdContentData encoded = load("flv", "{\"encoding\":{\"url\":\"" + ads.baseUrl() + "media/technews[FORMAT]?src=[URL]\"}}");
        assertEquals("loaded", result);
        assertEquals(ads.baseUrl() + "media/technews.mp4?src=" + ads.baseUrl().replace(":", "%3A").replace("/", "%2F")
                + "media%2Ftechnews.mp4", encoded.getMediaFile().getUrl());
        assertEquals(640, encoded.getMediaFile().width);
    }

    @Test
    public void offsetEventFiresOnceAtItsSecondWithMacrosReplaced() throws Exception {
        // 25% of the 20 s creative puts this event at 5 s.
        ads.ad("technews-inread").putArray("events").addObject().put("event", "progress").put("offset", "25%")
                .put("url", "{base}/track/p25?t=[CONTENTPLAYHEAD]&pid=[PID]&a=[ASSETURI]&bw=[BANDWIDTH]&ts=[TIMESTAMP]&r=[RANDOM]");
        AdContentData ad = load("technews-inread", null);
        // 4900 ms is before 5 s; 5000 and 5999 both fall in second 5, and 6000 is past it, yet
        // only one hit may result.
        for (long millis : new long[] {4900, 5000, 5999, 6000}) {
            ad.trackProgress(RuntimeEnvironment.getApplication(), millis);
        }
        List<String> hits = hitsAfterAWhile("/track/p25");
        assertEquals(1, hits.size());
        // The playhead reads 00:00:05, [PID] and [ASSETURI] take the pid and the media URL, and
        // bandwidth, timestamp and random are each replaced with a value.
        assertTrue(hits.get(0), hits.get(0).matches("/track/p25\\?t=00:00:05&pid=technews-inread&a="
                + ads.baseUrl() + "media/technews.mp4&bw=\\w+&ts=\\d+&r=\\d+"));
    }
}
