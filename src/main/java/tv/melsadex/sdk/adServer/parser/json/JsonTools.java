/*
 * Jackson model of the response-wide "tools" object, holding only the "encoding" entry that
 * JsonAdResponse.getEncodingService reads; an absent key leaves it null.
 */
package tv.melsadex.sdk.adServer.parser.json;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true) public class JsonTools {

    private JsonEncoding encoding;

    @JsonCreator public JsonTools(@JsonProperty("encoding") JsonEncoding encoding) {
        this.encoding = encoding;
    }

    public JsonEncoding getJsonEncoding() {
        return encoding;
    }

    @Override public String toString() {
        return "JsonTools{" + "mJsonEncoding=" + encoding + '}';
    }
}
