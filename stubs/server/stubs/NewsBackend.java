// Stand-in for the TechNews news backend that ApiClient talks to (R.string.api_base_url). It keeps
// its data in memory, seeded from stubs/server/news-data.json (read from the working directory), and
// answers the app's requests on loopback. "{base}" in the data becomes this server's own address.
package stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.rules.ExternalResource;

/**
 * The news backend: categories, config, news lists (category, top, search), one news item,
 * comments, registration, login, terms acceptance, topic subscriptions, other apps, and the
 * images and terms page the data points at. Refusals answer {"success":false,"message":...};
 * an unknown news id answers 404. Requests are served one at a time under this object's lock, so a
 * test that holds it (synchronized (backend)) holds every answer back.
 */
public class NewsBackend extends ExternalResource {
    private static final String DATA_FILE = "stubs/server/news-data.json";

    private final ObjectMapper mapper = new ObjectMapper();
    private final int port;
    private final ObjectNode data;
    private final List<ObjectNode> subscriptions = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public NewsBackend(int port) {
        this.port = port;
        try {
            data = (ObjectNode) mapper.readTree(new File(DATA_FILE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** As a JUnit rule: started before each test and stopped after it. */
    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new NewsBackend(18080).start();
        System.out.println("News backend on http://127.0.0.1:18080/");
    }

    // ---- what tests read and change ----

    /** Requests received so far, as "METHOD /path?query". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The stored user (username, email, password, names, gender, birthDate, termsAccepted), or null. */
    public synchronized ObjectNode user(String username) {
        for (JsonNode user : data.withArrayProperty("users")) {
            if (user.get("username").asText().equals(username)) return (ObjectNode) user;
        }
        return null;
    }

    public synchronized boolean termsAccepted(String username) {
        ObjectNode user = user(username);
        return user != null && user.get("termsAccepted").asBoolean();
    }

    /** Comments of one item (id, author, text, date), oldest first. */
    public synchronized List<ObjectNode> comments(int newsId) {
        List<ObjectNode> list = new ArrayList<>();
        for (JsonNode comment : commentsOf(newsId)) {
            list.add((ObjectNode) comment);
        }
        return list;
    }

    /** Recorded topic subscriptions (key, topic, username). */
    public synchronized List<ObjectNode> subscriptions() {
        return new ArrayList<>(subscriptions);
    }

    /** Sets a config switch such as "facebookBanner", "inRead" or "gmsBanner". */
    public synchronized void setConfig(String field, boolean value) {
        data.withObjectProperty("config").put(field, value);
    }

    public synchronized void setSponsor(boolean enabled) {
        data.withObjectProperty("config").withObjectProperty("sponsor").put("enabled", enabled);
    }

    /** The live news item with this id (changes apply to later requests), or null. */
    public synchronized ObjectNode news(int id) {
        for (JsonNode item : data.withArrayProperty("news")) {
            if (item.get("id").asInt() == id) return (ObjectNode) item;
        }
        return null;
    }

    /** The live list of other apps (name, link, image): changes apply to later requests. */
    public synchronized ArrayNode apps() {
        return data.withArrayProperty("apps");
    }

    /** The live list of categories (id, name, color): changes apply to later requests. */
    public synchronized ArrayNode categories() {
        return data.withArrayProperty("categories");
    }

    /** Adds a plain image news item dated now and returns it for further fields. */
    public synchronized ObjectNode addNews(int id, int category, String title, String summary) {
        ObjectNode item = data.withArrayProperty("news").addObject();
        item.put("id", id).put("category", category).put("title", title).put("summary", summary)
                .put("date", System.currentTimeMillis()).put("url", "http://portal.example/news/" + id)
                .put("imageUrl", "{base}img/news-" + id + ".png").put("mediaType", 0)
                .put("likes", 0).put("showLikes", 1);
        return item;
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + exchange.getRequestURI());
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String host = exchange.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + port) + "/";

        if (path.startsWith("/img/") && path.endsWith(".png")) {
            send(exchange, 200, "image/png", png(path));
        } else if (path.equals("/terms.html")) {
            send(exchange, 200, "text/html; charset=utf-8", data.get("termsPage").asText().getBytes(StandardCharsets.UTF_8));
        } else {
            JsonNode reply = route(method, path.substring(1).split("/"), params);
            int status = reply != null ? 200 : 404;
            if (reply == null) reply = refusal("Not found");
            String json = mapper.writeValueAsString(reply).replace("{base}", base);
            send(exchange, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON answer, or null for an unknown path or news id. */
    private JsonNode route(String method, String[] parts, Map<String, String> params) {
        String route = method + " " + parts[0] + (parts.length > 1 ? "/" + (parts[1].matches("\\d+") ? "{id}" : parts[1]) : "")
                + (parts.length > 2 ? "/" + parts[2] : "");
        switch (route) {
            case "GET categories":
                return mapper.createObjectNode().set("categories", data.get("categories"));
            case "GET config":
                return data.get("config");
            case "GET apps":
                return mapper.createObjectNode().set("apps", data.get("apps"));
            case "GET news":
                return newsList(params.get("category"), false, null);
            case "GET news/top":
                return newsList(null, true, null);
            case "GET news/search":
                return newsList(null, false, params.getOrDefault("q", ""));
            case "GET news/{id}": {
                ObjectNode item = news(Integer.parseInt(parts[1]));
                return item == null ? null : mapper.createObjectNode().set("news", item);
            }
            case "GET news/{id}/comments":
                return news(Integer.parseInt(parts[1])) == null ? null
                        : mapper.createObjectNode().set("comments", commentsOf(Integer.parseInt(parts[1])));
            case "POST news/{id}/comments":
                return news(Integer.parseInt(parts[1])) == null ? null : postComment(Integer.parseInt(parts[1]), params);
            case "POST register":
                return register(params);
            case "POST login": {
                ObjectNode user = checkedUser(params);
                if (user == null) return refusal("Wrong e-mail or password");
                return success().put("termsAccepted", user.get("termsAccepted").asBoolean());
            }
            case "POST terms": {
                ObjectNode user = checkedUser(params);
                if (user == null) return refusal("Wrong e-mail or password");
                user.put("termsAccepted", true);
                return success();
            }
            case "POST subscribe": {
                ObjectNode subscription = mapper.createObjectNode();
                subscription.put("key", params.get("key")).put("topic", params.get("topic")).put("username", params.get("username"));
                subscriptions.add(subscription);
                return success();
            }
            default:
                return null;
        }
    }

    /** News newest first: one category's, the top ones, or those whose title and summary hold every word of query. */
    private JsonNode newsList(String category, boolean top, String query) {
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode item : data.withArrayProperty("news")) {
            String text = (item.path("title").asText() + " " + item.path("summary").asText()).toLowerCase();
            boolean matches = true;
            if (query != null) {
                for (String word : query.toLowerCase().trim().split("\\s+")) {
                    matches &= text.contains(word);
                }
            }
            if (category != null) matches &= item.path("category").asText().equals(category);
            if (top) matches &= item.path("top").asBoolean();
            if (matches) found.add(item);
        }
        found.sort((a, b) -> Long.compare(b.path("date").asLong(), a.path("date").asLong()));
        ObjectNode reply = mapper.createObjectNode();
        reply.putArray("news").addAll(found);
        return reply;
    }

    private ArrayNode commentsOf(int newsId) {
        return data.withObjectProperty("comments").withArrayProperty(String.valueOf(newsId));
    }

    private ObjectNode postComment(int newsId, Map<String, String> params) {
        ObjectNode user = checkedUser(params);
        if (user == null) return refusal("Log in to comment");
        int count = 0;
        for (JsonNode list : data.withObjectProperty("comments")) {
            count += list.size();
        }
        commentsOf(newsId).addObject()
                .put("id", count + 1)
                .put("author", user.get("firstName").asText() + " " + user.get("lastName").asText())
                .put("text", params.getOrDefault("text", ""))
                .put("date", System.currentTimeMillis());
        return success();
    }

    private ObjectNode register(Map<String, String> params) {
        String username = params.getOrDefault("username", "");
        String email = params.getOrDefault("email", "");
        if (username.isEmpty() || email.isEmpty() || params.getOrDefault("password", "").isEmpty()) {
            return refusal("E-mail and password are required");
        }
        for (JsonNode user : data.withArrayProperty("users")) {
            if (user.get("email").asText().equalsIgnoreCase(email) || user.get("username").asText().equalsIgnoreCase(username)) {
                return refusal("This e-mail is already registered");
            }
        }
        data.withArrayProperty("users").addObject()
                .put("username", username)
                .put("email", email)
                .put("password", params.get("password"))
                .put("firstName", params.getOrDefault("firstName", ""))
                .put("lastName", params.getOrDefault("lastName", ""))
                .put("gender", params.getOrDefault("gender", ""))
                .put("birthDate", Long.parseLong(params.getOrDefault("birthDate", "0")))
                .put("termsAccepted", "true".equals(params.get("terms")));
        return success().put("message", "Registration complete");
    }

    /** The user named by the username parameter if the password parameter matches, else null. */
    private ObjectNode checkedUser(Map<String, String> params) {
        ObjectNode user = user(params.getOrDefault("username", ""));
        return user != null && user.get("password").asText().equals(params.get("password")) ? user : null;
    }

    private ObjectNode success() {
        return mapper.createObjectNode().put("success", true);
    }

    private ObjectNode refusal(String message) {
        return mapper.createObjectNode().put("success", false).put("message", message);
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    /** A 16 x 16 PNG in one colour derived from the image's path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int color = path.hashCode() & 0xFFFFFF;
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
