// Stand-in for the melsadex ad server, for tests and local runs: answers ad requests with the JSON
// ad response the SDK's JsonParser reads, serves the VAST media files and records every request
// (tracking pixels included). Seeded from stubs/server/ad-data.json; JDK HttpServer + Jackson.
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.rules.ExternalResource;

/**
 * Melsadex ad server stand-in on 127.0.0.1.
 * <ul>
 * <li>{@code GET /ad?ref=R}: {@code {"ads":[{"type","content","settings","events"}]}} for ad R, whose
 * content is its VAST document; {@code {"ads":[]}} for an unknown ref.</li>
 * <li>{@code GET|HEAD /media/NAME}: a few bytes of video/mp4 for the data's media files, 404 otherwise.</li>
 * <li>{@code /track/EVENT?...}: 200, and {@code /landing?...}: a small HTML page.</li>
 * </ul>
 * Every request's path and raw query is recorded in {@link #hits()}. As a JUnit rule it is started
 * before each test and stopped after it.
 */
public class AdServer extends ExternalResource {

    public static final int DEFAULT_PORT = 18081;
    private static final File DATA = new File("stubs/server/ad-data.json");
    private static final byte[] MEDIA_BYTES = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    private final ObjectMapper mapper = new ObjectMapper();
    private final int port;
    private HttpServer server;
    private String base;
    private final String vastTemplate;
    private final Set<String> mediaFiles = new HashSet<>();
    private final Map<String, ObjectNode> ads = new ConcurrentHashMap<>();
    private final List<String> hits = new ArrayList<>();

    /**
     * Loads the seed data; start() serves on 127.0.0.1:port (0 picks a free port).
     */
    public AdServer(int port) {
        this.port = port;
        JsonNode data;
        try {
            data = mapper.readTree(DATA);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        vastTemplate = lines(data.get("vastTemplate"));
        for (JsonNode name : data.get("mediaFiles")) {
            mediaFiles.add(name.asText());
        }
        for (Map.Entry<String, JsonNode> ad : data.get("ads").properties()) {
            ads.put(ad.getKey(), (ObjectNode) ad.getValue());
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /**
     * "http://127.0.0.1:PORT/", the value for the melsadex_ad_server_url setting.
     */
    public String baseUrl() {
        return base + "/";
    }

    /**
     * Every request so far, in order, as path plus "?" and the raw query when there is one, e.g.
     * "/track/start?ref=technews-inread&t=00:00:00&cb=1700000000".
     */
    public List<String> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /**
     * The recorded hits whose path starts with prefix, e.g. "/track/progress".
     */
    public List<String> hits(String prefix) {
        List<String> matching = new ArrayList<>();
        for (String hit : hits()) {
            if (hit.startsWith(prefix)) {
                matching.add(hit);
            }
        }
        return matching;
    }

    public void clearHits() {
        synchronized (hits) {
            hits.clear();
        }
    }

    /**
     * The live entry of ad ref (as in ad-data.json: type, media, settings, events, optional vast
     * lines), for a test to change; null for an unknown ref.
     */
    public ObjectNode ad(String ref) {
        return ads.get(ref);
    }

    /**
     * Adds or replaces ad ref from an entry in the ad-data.json format.
     */
    public void putAd(String ref, String adJson) throws IOException {
        ads.put(ref, (ObjectNode) mapper.readTree(adJson));
    }

    /**
     * The VAST document served for ad ref, with the placeholders filled in.
     */
    private String vast(String ref) {
        ObjectNode ad = ads.get(ref);
        String vast = ad.has("vast") ? lines(ad.get("vast")) : vastTemplate;
        return fill(vast, ref, ad);
    }

    private String fill(String text, String ref, ObjectNode ad) {
        return text.replace("{base}", base).replace("{ref}", ref).replace("{media}", ad.path("media").asText());
    }

    private static String lines(JsonNode node) {
        if (node.isTextual()) {
            return node.asText();
        }
        StringBuilder text = new StringBuilder();
        for (JsonNode line : node) {
            text.append(line.asText()).append('\n');
        }
        return text.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (hits) {
            hits.add(query == null ? path : path + "?" + query);
        }
        if (path.equals("/ad")) {
            String ref = param(query, "ref");
            ObjectNode response = mapper.createObjectNode();
            ArrayNode list = response.putArray("ads");
            ObjectNode ad = ref == null ? null : ads.get(ref);
            if (ad != null) {
                ObjectNode entry = list.addObject();
                entry.put("type", ad.path("type").asText(null));
                entry.put("content", vast(ref));
                entry.set("settings", ad.get("settings"));
                entry.set("events", ad.get("events"));
            }
            String json = ad == null ? mapper.writeValueAsString(response)
                    : fill(mapper.writeValueAsString(response), ref, ad);
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/media/") && mediaFiles.contains(path.substring("/media/".length()))) {
            send(exchange, 200, "video/mp4", MEDIA_BYTES);
        } else if (path.startsWith("/track/")) {
            send(exchange, 200, "image/gif", new byte[0]);
        } else if (path.equals("/landing")) {
            send(exchange, 200, "text/html", "<html><body>Advertiser page</body></html>".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static String param(String query, String name) throws IOException {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    /**
     * A HEAD request gets the headers only.
     */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = exchange.getRequestMethod().equals("HEAD");
        if (head || body.length == 0) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println("melsadex ad server stand-in on " + server.baseUrl());
    }
}
