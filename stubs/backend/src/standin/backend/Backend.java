package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's backend (its REST server, which cannot be reached here): a small HTTP
 * server on loopback, built on the JDK's com.sun.net.httpserver, serving the JSON files under
 * stubs/backend/data.
 * <ul>
 * <li>{@code GET /{apiKey}/api/gateway}: names this server as the backend.</li>
 * <li>{@code GET /{apiKey}/api/{resource}}: the file {@code data/{apiKey}/{resource}.json}, e.g.
 * solution, appconfig, venues, buildings, categories, userroles, dataset, graph, routelayers,
 * locations, layers/floorplan. A JSON object with an "en" member is a translation: it is answered
 * in the {@code lang} parameter's language (English when missing). With a {@code venue}
 * parameter an array keeps only the items of those venues (comma separated); an item with a
 * "userRoles" list is kept only when the {@code roles} parameter (comma separated ids) names one.</li>
 * <li>{@code GET /images/{file}}, {@code GET /models/{file}}: the file {@code data/images/{file}},
 * {@code data/models/{file}}.</li>
 * <li>{@code POST /{apiKey}/api/logPackage}: a usage-log package, answered 200 and kept
 * ({@link #logPackages}); {@link #main} also prints it.</li>
 * </ul>
 * {@code {{backendUrl}}} in a JSON file (e.g. in an icon URL) is answered as this server's URL.
 * An API key without a data folder gets 403, an unknown resource 404. Answers carry an ETag; a
 * request whose If-None-Match matches gets 304. {@link #failOnce} makes the next request for a
 * resource fail, {@link #serve} answers a resource with other JSON, and {@link #requests} lists
 * every answer's status and request URI.
 */
public final class Backend {
    private final HttpServer server;
    private final Path data;
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, String> served = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> logPackages = new CopyOnWriteArrayList<>();
    private boolean print;

    private Backend(HttpServer server, Path data) {
        this.server = server;
        this.data = data;
    }

    /** Starts serving stubs/backend/data on the port given as the argument (default 8080). */
    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        backend.print = true;
        System.out.println("Stand-in backend at " + backend.url() + ", serving " + backend.data.toAbsolutePath()
                + "; run the SDK with -Dquadarix.backend.url=" + backend.url());
    }

    /** Starts a server on the port, 0 for a free one. The data folder is read from the working directory. */
    public static Backend start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        Backend backend = new Backend(server, Paths.get(System.getProperty("standin.data", "stubs/backend/data")));
        server.createContext("/", exchange -> {
            try {
                backend.handle(exchange);
            } catch (RuntimeException e) {
                backend.respond(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8), null);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return backend;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The next request for the resource (e.g. "appconfig") is answered with the status alone. */
    public void failOnce(String resource, int status) {
        failures.put(resource, status);
    }

    /** From now on the resource (e.g. "appconfig") is answered with this JSON. */
    public void serve(String resource, String json) {
        served.put(resource, json);
    }

    /** "status requestURI" of every answer, in order. */
    public List<String> requests() {
        return requests;
    }

    /** The bodies of the log packages received, in order. */
    public List<String> logPackages() {
        return logPackages;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/") || path.startsWith("/models/")) {
            Path dir = data.resolve(path.substring(1, 7));
            Path file = dir.resolve(path.substring(8)).normalize();
            if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
                respond(exchange, 404, new byte[0], null);
            } else {
                exchange.getResponseHeaders().set("Content-Type", dir.endsWith("images") ? "image/png" : "model/gltf-binary");
                answer(exchange, Files.readAllBytes(file));
            }
            return;
        }
        String[] parts = path.split("/", 4);
        if (parts.length < 4 || !parts[2].equals("api") || !parts[3].matches("(?i)[a-z0-9_-]+(/[a-z0-9_-]+)*")) {
            respond(exchange, 404, new byte[0], null);
            return;
        }
        String apiKey = parts[1];
        String resource = parts[3];
        if (!apiKey.matches("[A-Za-z0-9_-]+") || !Files.isDirectory(data.resolve(apiKey))) {
            respond(exchange, 403, new byte[0], null);
            return;
        }
        Integer failure = failures.remove(resource);
        if (failure != null) {
            respond(exchange, failure, new byte[0], null);
            return;
        }
        if (resource.equals("logPackage") && exchange.getRequestMethod().equals("POST")) {
            String log = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            logPackages.add(log);
            if (print) System.out.println("Log package for " + apiKey + ": " + log);
            respond(exchange, 200, new byte[0], null);
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonElement body;
        if (served.containsKey(resource)) {
            body = JsonParser.parseString(served.get(resource));
        } else if (resource.equals("gateway")) {
            JsonObject gateway = new JsonObject();
            JsonArray urls = new JsonArray();
            urls.add(url());
            gateway.add("backendUrls", urls);
            gateway.addProperty("authRequired", false);
            gateway.add("authClients", new JsonArray());
            gateway.addProperty("sessionToken", apiKey + "-session");
            body = gateway;
        } else {
            Path file = data.resolve(apiKey).resolve(resource + ".json");
            if (!Files.isRegularFile(file)) {
                respond(exchange, 404, new byte[0], null);
                return;
            }
            body = localize(JsonParser.parseString(Files.readString(file).replace("{{backendUrl}}", url())), query.getOrDefault("lang", "en"));
            if (query.containsKey("venue") && body.isJsonArray()) {
                body = ofVenues(body.getAsJsonArray(), Arrays.asList(query.get("venue").split(",")));
            }
            if (body.isJsonArray()) body = forRoles(body.getAsJsonArray(), Arrays.asList(query.getOrDefault("roles", "").split(",")));
        }
        answer(exchange, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** 200 with an ETag of the body, or 304 when the request already has it. */
    private void answer(HttpExchange exchange, byte[] body) throws IOException {
        String etag = '"' + sha1(body) + '"';
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            respond(exchange, 304, null, etag);
        } else {
            respond(exchange, 200, body, etag);
        }
    }

    private void respond(HttpExchange exchange, int status, byte[] body, String etag) throws IOException {
        requests.add(status + " " + exchange.getRequestURI());
        if (etag != null) exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().putIfAbsent("Content-Type", List.of("application/json; charset=utf-8"));
        boolean empty = body == null || body.length == 0;
        exchange.sendResponseHeaders(status, empty ? -1 : body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static JsonElement localize(JsonElement element, String lang) {
        if (element.isJsonArray()) {
            JsonArray result = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) result.add(localize(item, lang));
            return result;
        }
        if (!element.isJsonObject()) return element;
        JsonObject object = element.getAsJsonObject();
        if (object.has("en")) return object.has(lang) ? object.get(lang) : object.get("en");
        JsonObject result = new JsonObject();
        for (Entry<String, JsonElement> e : object.entrySet()) result.add(e.getKey(), localize(e.getValue(), lang));
        return result;
    }

    private static JsonArray ofVenues(JsonArray items, List<String> venues) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            JsonElement venue = item.isJsonObject() ? item.getAsJsonObject().get("venueId") : null;
            if (venue == null || venues.contains(venue.getAsString())) result.add(item);
        }
        return result;
    }

    /** Keeps the items open to all and those whose "userRoles" name one of the roles. */
    private static JsonArray forRoles(JsonArray items, List<String> roles) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            JsonElement allowed = item.isJsonObject() ? item.getAsJsonObject().get("userRoles") : null;
            boolean open = allowed == null;
            if (!open) for (JsonElement role : allowed.getAsJsonArray()) open |= roles.contains(role.getAsString());
            if (open) result.add(item);
        }
        return result;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    private static String sha1(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
