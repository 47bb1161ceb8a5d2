/*
 * Turns the raw bytes of an ad server reply into a JsonAdResponse with Jackson, either directly
 * through toJsonVast or on a background thread through asyncJsonParse. The async path stores the
 * listener in a field and runs ParseTask. ParseTask then hands the result to that listener on the
 * main thread, as AsyncTask does for onPostExecute.
 */
package tv.melsadex.sdk.adServer.parser.json;

import android.os.AsyncTask;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonParser {

    private static String TAG = JsonParser.class.getSimpleName();

    private ObjectMapper objectMapper;
    private AsyncJsonParserListener listener;

    public JsonParser() {
        objectMapper = new ObjectMapper();
    }

    public void asyncJsonParse(byte[] bytes, AsyncJsonParserListener listener) {
        this.listener = listener;
        new ParseTask().execute(bytes);
    }

    public JsonAdResponse toJsonVast(byte[] bytes) {
        JsonAdResponse jsonAdResponse = null;
        try {
            // Bytes are decoded as UTF-8; any read or mapping failure is printed and yields null,
            // so both the direct caller and the listener must handle null.
            jsonAdResponse = objectMapper.readValue(new String(bytes, "UTF-8"),
                    JsonAdResponse.class);
        }
        catch (JsonGenerationException e) {
            e.printStackTrace();
        }
        catch (JsonMappingException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return jsonAdResponse;
    }

    class ParseTask extends AsyncTask<byte[], String, JsonAdResponse> {

        @Override protected JsonAdResponse doInBackground(byte[]... bytes) {
            return parse(bytes);
        }

        @Override protected void onPostExecute(JsonAdResponse jsonAdResponse) {
            deliver(jsonAdResponse);
        }

        private JsonAdResponse parse(byte[]... bytes) {
            return toJsonVast(bytes[0]);
        }

        /**
         * Reads the listener field at delivery time, so the result goes to whichever listener the
         * latest asyncJsonParse call set.
         */
        private void deliver(JsonAdResponse jsonAdResponse) {
            super.onPostExecute(jsonAdResponse);
            if (listener != null) {
                listener.onFinish(jsonAdResponse);
            }
        }
    }
}
