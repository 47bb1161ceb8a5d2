/*
 * Jackson model of the "encoding" tool: the service URL, read from the "url" key, and a map of
 * header names to values from "headers".
 */
package tv.melsadex.sdk.adServer.parser.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true) public class JsonEncoding {

    private String encodingServiceUrl;
    private HashMap<String, String> headers;

    @JsonCreator public JsonEncoding(@JsonProperty("url") String encodingServiceUrl,
            @JsonProperty("headers") HashMap<String, String> headers) {
        this.encodingServiceUrl = encodingServiceUrl;
        this.headers = headers;
    }

    public String getEncodingServiceUrl() {
        return encodingServiceUrl;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    /**
     * Prints only the URL; the headers are left out of the text.
     */
    @Override public String toString() {
        return "JsonEncoding{" + "mEncodingServiceUrl='" + encodingServiceUrl + '\'' + '}';
    }
}
