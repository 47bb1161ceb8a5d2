/*
 * Jackson model of one tracking entry in an ad's "events" list: an event name, a single URL and an
 * optional offset string. It has no annotated constructor, so Jackson builds it with the default
 * constructor and fills it through its setters, and each setter name must match its JSON key.
 */
package tv.melsadex.sdk.adServer.parser.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true) public class JsonTrackingEvent {

    private String event;
    private String url;
    private String offset;

    public String getEvent() {
        return event;
    }

    public String getOffset() {
        return offset;
    }

    public String getUrl() {
        return url;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override public String toString() {
        return "TrackingEvent{"
                + "mEvent='"
                + event
                + '\''
                + ", mUrl='"
                + url
                + '\''
                + ", mOffset='"
                + offset
                + '\''
                + '}';
    }
}
