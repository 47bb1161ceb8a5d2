package unnamed;

/**
 * Status of an answered HTTP request.
 */
public class HttpResponse {

    private final int statusCode;

    public HttpResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * True for a 2xx status.
     */
    public boolean isSuccessful() {
        return statusCode >= 200 && statusCode < 300;
    }
}
