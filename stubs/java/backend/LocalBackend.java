// Stands in for the festival backend (Fest.svc packages and items, EventSync.svc schedule uploads, Parking.svc live status, friends' shared locations, the map assets the package points at; trivia Game.svc questions; the Spotify code swap and profile; live chat page; universal search history): a small local HTTP server that serves stubs/data.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

/**
 * Serves the festival package files {@code dataDir/package-{appId}.json} and single items looked up
 * in them, on 127.0.0.1 under {@code /api/}. Routes are a list of (method, path pattern, handler).
 */
public class LocalBackend {

    /** What a handler answers: status, content type and body. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(String text) {
            return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Handles one request whose path (after /api/) matched the route's pattern. */
    public interface Handler {
        Reply handle(Matcher path, String body) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private final File dataDir;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Route> routes = new ArrayList<>();
    /** The request being handled on this thread, for handlers that read its query or headers. */
    private final ThreadLocal<HttpExchange> request = new ThreadLocal<>();
    /** Spotify access tokens handed out by the code swap. */
    private final Set<String> spotifyTokens = ConcurrentHashMap.newKeySet();
    /** Each search text posted to search/history, in order. */
    private final List<String> searchTexts = new ArrayList<>();
    /** The last list of event ids uploaded to EventSync.svc, by device (Udid). */
    private final Map<String, String> scheduledEventIds = new ConcurrentHashMap<>();

    private LocalBackend(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        route("GET", "Fest\\.svc/packages/(\\d+)", (path, body) -> packageFile(Long.parseLong(path.group(1))));
        route("POST", "Fest\\.svc/(\\w+)", (path, body) -> item(path.group(1), body));
        route("POST", "EventSync\\.svc", (path, body) -> eventSync(body));
        route("GET", "EventSync\\.svc/([\\w-]+)", (path, body) -> Reply.json(scheduledEventIds.getOrDefault(path.group(1), "[]")));
        // The live chat page (AppPreferences.getLiveChatUrl points here in runs and tests).
        route("GET", "livechat", (path, body) -> new Reply(200, "text/html; charset=utf-8",
                Files.readAllBytes(new File(dataDir, "livechat.html").toPath())));
        route("GET", "Game\\.svc/questions/(\\d+)", (path, body) -> triviaQuestions(Long.parseLong(path.group(1))));
        route("POST", "spotify/v1/(\\d+)/swap", (path, body) -> spotifySwap(body));
        route("GET", "spotify/v1/me/?", (path, body) -> spotifyProfile());
        route("POST", "search/history", (path, body) -> searchHistory(body));
        route("GET", "search/popular", (path, body) -> popularSearches());
        // Map assets the package's URLs point at (see packageFile), and friends' profile pictures.
        route("GET", "cdn/([\\w./-]+)", (path, body) -> file(new File(dataDir, "cdn"), path.group(1)));
        route("GET", "tiles/[\\w-]+/\\d+/\\d+/\\d+\\.png", (path, body) -> file(dataDir, "tiles/tile.png"));
        route("GET", "graph/\\w+/picture", (path, body) -> file(dataDir, "graph/picture.png"));
        route("POST", "Sharing\\.svc/locations", (path, body) -> friendLocations(body));
        route("GET", "Parking\\.svc/parking/(\\d+)", (path, body) -> file(dataDir, "parking-" + path.group(1) + ".json"));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static LocalBackend start(int port, File dataDir) {
        try {
            return new LocalBackend(port, dataDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The Retrofit base URL of this server, e.g. {@code http://127.0.0.1:PORT/api/}. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Adds a route; {@code pathRegex} is matched against the whole path after {@code /api/}. */
    private void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        request.set(exchange);
        try {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = Reply.text(404, "no route");
            if (path.startsWith("/api/")) {
                for (Route route : routes) {
                    Matcher m = route.pattern.matcher(path.substring("/api/".length()));
                    if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                        reply = route.handler.handle(m, body);
                        break;
                    }
                }
            }
        } catch (RuntimeException | IOException e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // --- Fest.svc ---

    private File packageFileFor(long appId) {
        return new File(dataDir, "package-" + appId + ".json");
    }

    private Reply packageFile(long appId) throws IOException {
        File file = packageFileFor(appId);
        if (!file.isFile()) {
            return Reply.text(404, "no package for app " + appId);
        }
        // The package's map assets (tiles, icons, images) point at this server.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("https://cdn.fest.example/", baseUrl() + "cdn/")
                .replace("https://tiles.fest.example/", baseUrl() + "tiles/");
        return Reply.json(text);
    }

    /** A file under dir, as PNG or JSON by its name; 404 when there is none. */
    private static Reply file(File dir, String name) throws IOException {
        File file = new File(dir, name);
        if (!file.isFile() || !file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
            return Reply.text(404, "no file " + name);
        }
        String type = name.endsWith(".png") ? "image/png" : "application/json; charset=utf-8";
        return new Reply(200, type, Files.readAllBytes(file.toPath()));
    }

    // --- EventSync.svc ---

    /** Body {"Udid": "...", "AppId": n, "EventIds": [n, ...]}: keeps the device's event ids. */
    private Reply eventSync(String body) {
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            scheduledEventIds.put(request.get("Udid").getAsString(), request.getAsJsonArray("EventIds").toString());
        } catch (RuntimeException e) {
            return Reply.text(400, "expected {\"Udid\": \"...\", \"EventIds\": [n, ...]}");
        }
        return Reply.text(200, "OK");
    }

    // --- Sharing.svc ---

    /**
     * Body {"AppId": n, "FacebookIds": ["..."], ...}; answers the locations of
     * friend-locations-{appId}.json shared by those ids.
     */
    private Reply friendLocations(String body) throws IOException {
        JsonObject request = JsonParser.parseString(body).getAsJsonObject();
        List<String> ids = new ArrayList<>();
        for (JsonElement id : request.getAsJsonArray("FacebookIds")) {
            ids.add(id.getAsString());
        }
        File file = new File(dataDir, "friend-locations-" + request.get("AppId").getAsLong() + ".json");
        JsonArray shared = new JsonArray();
        if (file.isFile()) {
            for (JsonElement row : JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonArray()) {
                if (ids.contains(row.getAsJsonObject().get("facebook_id").getAsString())) {
                    shared.add(row);
                }
            }
        }
        return Reply.json(shared.toString());
    }

    // --- Fest.svc items ---

    /** Body {"EntityId": n, "AppId": n, "Udid": "..."}; answers the row, or the text null. */
    private Reply item(String model, String body) throws IOException {
        long id;
        long appId;
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            id = request.get("EntityId").getAsLong();
            appId = request.get("AppId").getAsLong();
        } catch (RuntimeException e) {
            return Reply.text(400, "expected {\"EntityId\": n, \"AppId\": n, ...}");
        }
        JsonObject pkg = readPackage(appId);
        if (pkg == null) {
            return Reply.json("null");
        }
        JsonObject row;
        switch (model) {
            case "stage":
                row = find(table(pkg, "Stages"), "StageId", id);
                attach(row, "Address", find(table(pkg, "Address"), "StageId", id));
                break;
            default:
                return Reply.text(404, "unknown model " + model);
        }
        return Reply.json(row == null ? "null" : row.toString());
    }

    /** The package as parsed JSON (read anew on each call), or null when the app has none. */
    private JsonObject readPackage(long appId) throws IOException {
        File file = packageFileFor(appId);
        if (!file.isFile()) {
            return null;
        }
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The entries of the package: its first value, an array of single-key objects. */
    private static JsonArray entries(JsonObject pkg) {
        return pkg.entrySet().iterator().next().getValue().getAsJsonArray();
    }

    /** Rows under a tag at the top of the package. */
    private static JsonArray table(JsonObject pkg, String tag) {
        for (JsonElement e : entries(pkg)) {
            JsonElement rows = e.getAsJsonObject().get(tag);
            if (rows != null && rows.isJsonArray()) {
                return rows.getAsJsonArray();
            }
        }
        return new JsonArray();
    }

    private static JsonObject find(JsonArray rows, String key, long id) {
        for (JsonElement e : rows) {
            JsonElement value = e.getAsJsonObject().get(key);
            if (value != null && !value.isJsonNull() && value.getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static void attach(JsonObject row, String key, JsonObject child) {
        if (row != null && child != null) {
            row.add(key, child);
        }
    }

    // --- trivia Game.svc ---

    /** The file trivia-{appId}-{loc}.json for the query's loc when there is one, else trivia-{appId}.json. */
    private Reply triviaQuestions(long appId) throws IOException {
        String loc = queryParameter("loc");
        File file = new File(dataDir, "trivia-" + appId + ".json");
        if (loc != null) {
            File localized = new File(dataDir, "trivia-" + appId + "-" + loc + ".json");
            file = localized.isFile() ? localized : file;
        }
        if (!file.isFile()) {
            return Reply.text(404, "no trivia for app " + appId);
        }
        return new Reply(200, "application/json; charset=utf-8", Files.readAllBytes(file.toPath()));
    }

    // --- Spotify: the festival's code swap, and the Web API profile ---

    /** Form body code=...; any code is a sign-in of the local test user and gets tokens made from it. */
    private Reply spotifySwap(String body) throws IOException {
        String code = null;
        for (String field : body.split("&")) {
            if (field.startsWith("code=")) {
                code = URLDecoder.decode(field.substring("code=".length()), "UTF-8");
            }
        }
        if (code == null || code.isEmpty()) {
            return new Reply(400, "application/json; charset=utf-8", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
        }
        // Tokens stay valid for the life of this server, although expires_in says 3600; real
        // Spotify access tokens stop working after that hour.
        spotifyTokens.add("access-" + code);
        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", "access-" + code);
        tokens.addProperty("refresh_token", "refresh-" + code);
        tokens.addProperty("token_type", "Bearer");
        tokens.addProperty("expires_in", 3600);
        return Reply.json(tokens.toString());
    }

    /** spotify-user.json for a bearer token the swap handed out, else 401; gzipped when the client accepts gzip. */
    private Reply spotifyProfile() throws IOException {
        HttpExchange exchange = request.get();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !spotifyTokens.contains(auth.substring("Bearer ".length()))) {
            return new Reply(401, "application/json; charset=utf-8",
                    "{\"error\":{\"status\":401,\"message\":\"Invalid access token\"}}".getBytes(StandardCharsets.UTF_8));
        }
        byte[] user = Files.readAllBytes(new File(dataDir, "spotify-user.json").toPath());
        String encodings = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (encodings == null || !encodings.contains("gzip")) {
            return new Reply(200, "application/json; charset=utf-8", user);
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            out.write(user);
        }
        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        return new Reply(200, "application/json; charset=utf-8", zipped.toByteArray());
    }

    /** A parameter of the request's query string, or null. */
    private String queryParameter(String name) {
        String query = request.get().getRequestURI().getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    // --- universal search ---

    /** Body {"searchText": "..."}: keeps the text. */
    private Reply searchHistory(String body) {
        String text;
        try {
            text = JsonParser.parseString(body).getAsJsonObject().get("searchText").getAsString();
        } catch (RuntimeException e) {
            return Reply.text(400, "expected {\"searchText\": \"...\"}");
        }
        synchronized (searchTexts) {
            searchTexts.add(text);
        }
        return Reply.json("{}");
    }

    /** {"popular": [{"searchText": "..."}, ...]}: the most posted texts first (ties in the order first posted), at most limit. */
    private Reply popularSearches() {
        String limitParameter = queryParameter("limit");
        int limit = limitParameter == null ? Integer.MAX_VALUE : Integer.parseInt(limitParameter);
        Map<String, Integer> counts = new LinkedHashMap<>();
        synchronized (searchTexts) {
            for (String text : searchTexts) {
                counts.merge(text, 1, Integer::sum);
            }
        }
        JsonArray popular = new JsonArray();
        counts.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue())
                .limit(limit)
                .forEach(entry -> {
                    JsonObject term = new JsonObject();
                    term.addProperty("searchText", entry.getKey());
                    popular.add(term);
                });
        JsonObject reply = new JsonObject();
        reply.add("popular", popular);
        return Reply.json(reply.toString());
    }

    /** Arguments: [port (default 0 = any free)] [data dir (default stubs/data)]; runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "stubs/data");
        LocalBackend backend = start(port, dir);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("LocalBackend " + backend.baseUrl() + " serving " + dir.getAbsolutePath());
        new CountDownLatch(1).await();
    }
}
