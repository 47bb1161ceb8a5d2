package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * One HTTP request, sent synchronously by {@link #send()}: a GET unless another method is given.
 */
public class HttpRequest {

    private static final int TIMEOUT_MILLIS = 10000;

    private final String url;
    private final String method;
    private final Map<String, String> headers;

    public HttpRequest(String url) {
        this(url, "GET", null);
    }

    public HttpRequest(String url, String method, Map<String, String> headers) {
        this.url = url;
        this.method = method;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Blocks until the server answers. A timeout answers as status 408; any other I/O failure,
     * including a malformed URL, gives null. The body is not read.
     */
    public HttpResponse send() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            return new HttpResponse(connection.getResponseCode());
        } catch (SocketTimeoutException e) {
            return new HttpResponse(HttpURLConnection.HTTP_CLIENT_TIMEOUT);
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
