/*
 * Jackson model of one ad in the server's JSON reply: its own settings, its list of tracking
 * events, and two strings read from the "type" and "content" keys. Jackson builds it through the
 * annotated constructor and skips keys it doesn't know. A key that is absent leaves its field
 * null.
 */
package tv.melsadex.sdk.adServer.parser.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true) public class JsonAdData {

    private JsonAdSettings settings;
    private List<JsonTrackingEvent> events;
    private String type;
    private String content;

    @JsonCreator public JsonAdData(@JsonProperty("settings") JsonAdSettings settings,
                                   @JsonProperty("events") List<JsonTrackingEvent> events,
                                   @JsonProperty("type") String type,
                                   @JsonProperty("content") String content) {
        this.settings = settings;
        this.events = events;
        this.type = type;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public List<JsonTrackingEvent> getEvents() {
        return events;
    }

    public JsonAdSettings getSettings() {
        return settings;
    }

    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEvents(List<JsonTrackingEvent> events) {
        this.events = events;
    }

    public void setSettings(JsonAdSettings settings) {
        this.settings = settings;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override public String toString() {
        return "JsonAdData{"
                + "mSettings="
                + settings
                + ", mEvents="
                + events
                + ", mType='"
                + type
                + '\''
                + ", mContent='"
                + content
                + '\''
                + '}';
    }
}
