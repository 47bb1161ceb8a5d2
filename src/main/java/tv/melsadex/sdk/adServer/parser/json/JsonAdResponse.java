/*
 * Top-level Jackson model of the ad server's JSON reply: the list of ads plus response-wide
 * settings and tools, read from the "ads", "settings" and "tools" keys. Unknown keys are skipped,
 * and absent ones leave null.
 */
package tv.melsadex.sdk.adServer.parser.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true) public class JsonAdResponse {

    private List<JsonAdData> ads;
    private JsonAdSettings globalSettings;
    private JsonTools globalTools;

    @JsonCreator public JsonAdResponse(@JsonProperty("settings") JsonAdSettings globalSettings,
            @JsonProperty("tools") JsonTools globalTools,
                                       @JsonProperty("ads") List<JsonAdData> ads) {
        this.globalSettings = globalSettings;
        this.globalTools = globalTools;
        this.ads = ads;
    }

    public List<JsonAdData> getAds() {
        return ads;
    }

    public JsonEncoding getEncodingService() {
        // Returns the encoding only when tools, encoding and its URL are all present, so a caller
        // needs one null check instead of three.
        if (this.getGlobalTools() != null
                && this.getGlobalTools().getJsonEncoding() != null
                && this.getGlobalTools().getJsonEncoding().getEncodingServiceUrl() != null) {
            return this.getGlobalTools().getJsonEncoding();
        }
        return null;
    }

    public JsonAdSettings getGlobalSettings() {
        return globalSettings;
    }

    public JsonTools getGlobalTools() {
        return globalTools;
    }

    public boolean hasAd() {
        // Checks only the first entry; later null entries in the list are not looked at.
        return this.ads != null && !this.ads.isEmpty() && this.ads.get(0) != null;
    }

    @Override public String toString() {
        return "JsonAdResponse{" +
                "mGlobalSettings=" +
                globalSettings +
                ", mAds=" +
                ads +
                '}';
    }
}
