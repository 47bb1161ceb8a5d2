package tv.melsadex.sdk.adServer.parser.json;

/**
 * Receives the result of {@link JsonParser#asyncJsonParse} on the main thread.
 */
public interface AsyncJsonParserListener {

    /**
     * adResponse is null when the bytes did not map to a JsonAdResponse.
     */
    void onFinish(JsonAdResponse adResponse);
}
