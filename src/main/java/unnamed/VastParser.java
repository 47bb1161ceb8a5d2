package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import tv.melsadex.sdk.adServer.adObject.AdTrackingEvent;

/**
 * Reads the first Ad of a VAST 2 or 3 document: the InLine's Impression and Error URLs, and its
 * Linear creative's Duration, TrackingEvents, VideoClicks and MediaFiles. Wrapper ads are not
 * followed. The document is read as a stream, so a failure keeps what came before it.
 */
public class VastParser {

    private final ScreenMetrics metrics;
    private final VastData vastData = new VastData();

    public VastParser(ScreenMetrics metrics) {
        this.metrics = metrics;
    }

    /**
     * XmlParse for a document that is not well-formed; SchemaValidation when it has no VAST root,
     * InLine ad or Linear creative, or a non-numeric size; PostValidation when ScreenMetrics finds
     * no playable media file; otherwise None.
     */
    public VastParseError parse(String xml) {
        boolean vast = false;
        boolean inLine = false;
        boolean linear = false;
        boolean inLinear = false;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.END_TAG && parser.getName().equals("Ad")) {
                    break;
                } else if (type == XmlPullParser.END_TAG && parser.getName().equals("Linear")) {
                    inLinear = false;
                }
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("VAST")) {
                    vast = true;
                } else if (name.equals("InLine")) {
                    inLine = true;
                } else if (name.equals("Impression")) {
                    addText(vastData.impressionUrls, parser);
                } else if (name.equals("Error")) {
                    addText(vastData.errorUrls, parser);
                } else if (name.equals("Linear")) {
                    linear = true;
                    inLinear = true;
                } else if (inLinear && name.equals("Duration")) {
                    vastData.duration = parser.nextText().trim();
                } else if (inLinear && name.equals("Tracking")) {
                    AdTrackingEvent tracking = new AdTrackingEvent();
                    tracking.setEvent(parser.getAttributeValue(null, "event"));
                    tracking.setOffset(parser.getAttributeValue(null, "offset"));
                    addText(tracking.getUrls(), parser);
                    vastData.trackings.add(tracking);
                } else if (inLinear && name.equals("ClickThrough")) {
                    vastData.videoClicks.clickThrough = parser.nextText().trim();
                } else if (inLinear && name.equals("ClickTracking")) {
                    addText(vastData.videoClicks.clickTrackingUrls, parser);
                } else if (inLinear && name.equals("MediaFile")) {
                    String mimeType = parser.getAttributeValue(null, "type");
                    int width = intAttribute(parser, "width");
                    int height = intAttribute(parser, "height");
                    int bitrate = intAttribute(parser, "bitrate");
                    VastMediaFile file = new VastMediaFile(parser.nextText().trim());
                    file.type = mimeType;
                    file.width = width;
                    file.height = height;
                    file.bitrate = bitrate;
                    vastData.mediaFiles.add(file);
                }
            }
        } catch (XmlPullParserException e) {
            return VastParseError.XmlParse;
        } catch (IOException e) {
            return VastParseError.XmlParse;
        } catch (NumberFormatException e) {
            return VastParseError.SchemaValidation;
        }
        if (!vast || !inLine || !linear) {
            return VastParseError.SchemaValidation;
        }
        vastData.mediaFile = metrics.pick(vastData.mediaFiles);
        return vastData.mediaFile == null ? VastParseError.PostValidation : VastParseError.None;
    }

    public VastData getVastData() {
        return vastData;
    }

    /**
     * Adds the element's trimmed text, unless it is empty.
     */
    private static void addText(List<String> urls, XmlPullParser parser)
            throws XmlPullParserException, IOException {
        String text = parser.nextText().trim();
        if (!text.isEmpty()) {
            urls.add(text);
        }
    }

    /**
     * 0 when the attribute is absent.
     */
    private static int intAttribute(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }
}
