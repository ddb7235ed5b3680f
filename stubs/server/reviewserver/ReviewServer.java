/*
 * Stand-in for the app's own review server, which cannot be had here. It answers the three form
 * POSTs that the app sends (applist.php, appdetail.php, review_update.php) with the JSON field names
 * of the app's DTOs. Ratings are kept in memory, one choice per user (request_id) and package; the
 * counts are computed from them; applist.php answers every package that it is asked about. Hidden
 * and required packages come from a properties file.
 * It also stands in for the ad server (not rebuilt): AppAdCheck.php answers the ad kind of that
 * file's "adkind" setting.
 *
 * Run: java reviewserver.ReviewServer [port] [data file]   (defaults 8088, stubs/server/packages.properties)
 */
package reviewserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Each exchange is handled by reading the whole body as a URL-encoded form and dispatching on the
 * path's ending; AppAdCheck.php is answered before any JSON is parsed. Bad JSON in request_list or
 * rating, or a missing package_name, ends in status 400 with the exception text under "error", and
 * an unknown path gives 404 with an empty object. An empty rating list removes that user's choice,
 * so review_total_count drops. rate, appList and detail lock the instance, and summary relies on
 * its callers holding that lock while it reads the ratings map.
 */
public class ReviewServer {
    static final String[] KEYS = {"slow", "battery", "internet_data", "too_often", "popup", "other"};

    private final HttpServer server;
    private final List<String> hidden;
    private final List<String> required;
    private final String adKind;
    /** package -> request_id -> chosen keys */
    private final Map<String, Map<String, Set<String>>> ratings = new HashMap<>();

    public ReviewServer(int port, String dataFile) throws IOException {
        Properties data = new Properties();
        try (InputStream in = new FileInputStream(dataFile)) {
            data.load(in);
        }
        hidden = list(data.getProperty("hidden", ""));
        required = list(data.getProperty("required", ""));
        adKind = data.getProperty("adkind", "3");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public ReviewServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL that the app's "server.<host>" settings point at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static List<String> list(String value) {
        List<String> out = new ArrayList<>();
        for (String s : value.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        if (path.endsWith("/AppAdCheck.php")) {
            send(exchange, 200, "text/plain", adKind.getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject answer;
        int status = 200;
        try {
            if (path.endsWith("/applist.php")) {
                answer = appList(JsonParser.parseString(form.getOrDefault("request_list", "[]")).getAsJsonArray());
            } else if (path.endsWith("/appdetail.php")) {
                answer = detail(form.get("package_name"), form.get("request_id"));
            } else if (path.endsWith("/review_update.php")) {
                Set<String> chosen = new LinkedHashSet<>();
                for (JsonElement e : JsonParser.parseString(form.getOrDefault("rating", "[]")).getAsJsonArray()) {
                    chosen.add(e.getAsString());
                }
                rate(form.get("package_name"), form.get("request_id"), chosen);
                answer = detail(form.get("package_name"), form.get("request_id"));
            } else {
                status = 404;
                answer = new JsonObject();
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = new JsonObject();
            answer.addProperty("error", e.toString());
        }
        send(exchange, status, "application/json", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Stores this user's choice for the package in place of the earlier one. */
    public synchronized void rate(String packageName, String requestId, Set<String> chosen) {
        Map<String, Set<String>> users = ratings.computeIfAbsent(packageName, p -> new HashMap<>());
        if (chosen.isEmpty()) users.remove(requestId);
        else users.put(requestId, chosen);
    }

    private synchronized JsonObject appList(JsonArray requested) {
        JsonArray items = new JsonArray();
        Set<String> seen = new LinkedHashSet<>();
        for (JsonElement e : requested) seen.add(e.getAsString());
        for (String packageName : seen) {
            JsonObject item = summary(packageName);
            item.addProperty("require", required.contains(packageName));
            items.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("response_list", items);
        JsonArray hiddenList = new JsonArray();
        hidden.forEach(hiddenList::add);
        answer.add("hidden_list", hiddenList);
        return answer;
    }

    private synchronized JsonObject detail(String packageName, String requestId) {
        if (packageName == null) throw new IllegalArgumentException("package_name missing");
        JsonObject item = summary(packageName);
        Set<String> own = ratings.getOrDefault(packageName, Map.of()).get(requestId);
        if (own == null) {
            item.add("rating", new JsonArray());
        } else {
            JsonObject rating = new JsonObject();
            for (String key : KEYS) rating.addProperty(key, own.contains(key) ? 1 : 0);
            item.add("rating", rating);
        }
        JsonObject answer = new JsonObject();
        answer.add("response_data", item);
        return answer;
    }

    private JsonObject summary(String packageName) {
        Map<String, Set<String>> users = ratings.getOrDefault(packageName, Map.of());
        JsonObject review = new JsonObject();
        for (String key : KEYS) {
            int count = 0;
            for (Set<String> chosen : users.values()) if (chosen.contains(key)) count++;
            review.addProperty(key, count);
        }
        JsonObject item = new JsonObject();
        item.addProperty("package_name", packageName);
        item.addProperty("review_total_count", users.size());
        item.add("review", review);
        return item;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        String data = args.length > 1 ? args[1] : "stubs/server/packages.properties";
        ReviewServer server = new ReviewServer(port, data).start();
        System.out.println("Review server stand-in on " + server.baseUrl()
                + " (point the app at it with -Dserver.appdata.example=" + server.baseUrl()
                + " -Dserver.reviews.example=" + server.baseUrl() + " -Dserver.ads1.example=" + server.baseUrl()
                + " -Dserver.ads2.example=" + server.baseUrl() + ")");
    }
}
