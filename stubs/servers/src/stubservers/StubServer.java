// Stand-in for the remote APIs' HTTP plumbing: the shared base of the local replacement servers
// (JDK HttpServer on 127.0.0.1, ephemeral port). Records every request, reads the data files,
// checks the key / hmac pairs the app and its SDK modules send, and writes the answers.
package stubservers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class StubServer {

    /** Date format of the JSON bodies (ApiManager's and the SDK builders' Gson date format). */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** The fixed headers HCNXBase.addHeader signs, in its order. */
    private static final String[] SIGNED_HEADERS = {
            "X-App-Api-Key", "X-App-Build", "X-App-Consumer-Id", "X-App-Platform",
            "X-App-Platform-Language", "X-App-Platform-Version", "X-App-Version", "X-Device-Dpi",
            "X-Device-Id", "X-Device-Manufacturor", "X-Device-Model", "X-Device-Resolution"};

    protected static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** One request as the server got it. Query and form values are decoded. */
    public static final class Recorded {
        public final String method;
        /** Path without the query, e.g. "/api/1.3/get_channels". */
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        /** Header names as the JDK server normalizes them; use header(name) to read one. */
        public final Map<String, List<String>> headers;

        Recorded(String method, String path, Map<String, String> query, Map<String, String> form,
                 Map<String, List<String>> headers) {
            this.method = method;
            this.path = path;
            this.query = Collections.unmodifiableMap(query);
            this.form = Collections.unmodifiableMap(form);
            this.headers = Collections.unmodifiableMap(headers);
        }

        /** First value of a header, any case of its name; null when absent. */
        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** A query parameter, else a form field of that name. */
        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : form.get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + " query=" + query + " form=" + form;
        }
    }

    protected final Path dataDir;
    /** Path prefix this server answers under, e.g. "/api/1.3/". */
    protected final String prefix;
    protected final String apiKey;
    protected final String hmacSecret;
    private final List<Recorded> requests = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    /**
     * name selects this server's keys in keys.properties ("name.api_key", "name.hmac_secret",
     * falling back to "api_key", "hmac_secret").
     */
    protected StubServer(Path dataDir, String name, String prefix) throws IOException {
        this.dataDir = dataDir;
        this.prefix = prefix;
        Properties keys = new Properties();
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("keys.properties"), StandardCharsets.UTF_8)) {
            keys.load(reader);
        }
        this.apiKey = keys.getProperty(name + ".api_key", keys.getProperty("api_key"));
        this.hmacSecret = keys.getProperty(name + ".hmac_secret", keys.getProperty("hmac_secret"));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::dispatch);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port" without a trailing slash. */
    public String origin() {
        return "http://127.0.0.1:" + port();
    }

    /** The root to give the app: origin plus this server's path prefix. */
    public String url() {
        return origin() + prefix;
    }

    /** Every request received so far, oldest first. */
    public List<Recorded> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests whose path is this server's prefix followed by endpoint. */
    public List<Recorded> requests(String endpoint) {
        List<Recorded> found = new ArrayList<>();
        for (Recorded r : requests) {
            if (r.path.equals(prefix + endpoint)) {
                found.add(r);
            }
        }
        return found;
    }

    public void clearRequests() {
        requests.clear();
    }

    /**
     * Answers one request. endpoint is the path after the prefix ("get_channels",
     * "api/radio/1", "" for the prefix itself); null when the path is outside the prefix.
     */
    protected abstract void handle(Recorded request, String endpoint, HttpExchange exchange) throws IOException;

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = new LinkedHashMap<>();
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parsePairs(new String(body, StandardCharsets.UTF_8), form, true);
            }
            Map<String, String> query = new LinkedHashMap<>();
            parsePairs(exchange.getRequestURI().getRawQuery(), query, false);
            Recorded request = new Recorded(exchange.getRequestMethod(), decode(path, false), query, form,
                    new TreeMap<>(exchange.getRequestHeaders()));
            requests.add(request);
            String endpoint = request.path.startsWith(prefix) ? request.path.substring(prefix.length()) : null;
            handle(request, endpoint, exchange);
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendText(exchange, 500, "stub error: " + e);
        } finally {
            exchange.close();
        }
    }

    /**
     * Query strings keep '+' as is (the app puts values there unencoded, or encoded only as URI
     * characters, and signs them so); form bodies are URLEncoder's, where '+' is a space.
     */
    private static void parsePairs(String raw, Map<String, String> into, boolean plusIsSpace) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(name, plusIsSpace), decode(value, plusIsSpace));
        }
    }

    private static String decode(String s, boolean plusIsSpace) {
        return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    // --- key and hmac checks ---

    /** HmacSHA1 as lowercase hex, as AuthentificationInterceptor and HCNXBase compute it. */
    public static String hmacSha1Hex(String message, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when the request carries this server's api key and the hmac HCNXBase.addHeader makes
     * for it: the fixed headers in order, then signedParams (those present in the request)
     * sorted by name, as "name=value" joined with '&'. A header that arrives empty was a null
     * value, signed as "null"; a parameter is signed as it was sent.
     */
    protected boolean signedBySdk(Recorded request, String... signedParams) {
        String hmac = request.header("hmac");
        if (!apiKey.equals(request.header("X-App-Api-Key")) || hmac == null) {
            return false;
        }
        LinkedHashMap<String, String> all = new LinkedHashMap<>();
        for (String name : SIGNED_HEADERS) {
            String value = request.header(name);
            all.put(name, value == null || value.isEmpty() ? "null" : value);
        }
        Map<String, String> params = new TreeMap<>();
        for (String name : signedParams) {
            String value = request.param(name);
            if (value != null) {
                params.put(name, value);
            }
        }
        all.putAll(params);
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (s.length() > 0) {
                s.append('&');
            }
            s.append(e.getKey()).append('=').append(e.getValue());
        }
        return hmac.equals(hmacSha1Hex(s.toString(), hmacSecret));
    }

    // --- data files ---

    /** A JSON data file, path relative to the data dir, with ${base} resolved to this server's origin + "/". */
    protected JsonElement readJson(String relativePath) throws IOException {
        String text = Files.readString(dataDir.resolve(relativePath), StandardCharsets.UTF_8);
        return JsonParser.parseString(text.replace("${base}", origin() + "/"));
    }

    /** A PNG of data/&lt;dir&gt;/images, loaded by Glide without the API headers. */
    protected void serveImage(String dir, String name, HttpExchange exchange) throws IOException {
        Path file = dataDir.resolve(dir + "/images").resolve(name).normalize();
        if (name.contains("/") || !Files.isRegularFile(file)) {
            sendError(exchange, 404, "No image " + name);
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file));
    }

    protected static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(DATE_FORMAT).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad date in data: " + text, e);
        }
    }

    protected static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }

    // --- answers ---

    protected static void sendJson(HttpExchange exchange, int code, JsonElement json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    protected static void sendText(HttpExchange exchange, int code, String text) throws IOException {
        send(exchange, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    /** 401 with a small JSON error body. */
    protected static void sendUnauthorized(HttpExchange exchange) throws IOException {
        sendError(exchange, 401, "Unauthorized");
    }

    protected static void sendError(HttpExchange exchange, int code, String label) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("status_code", code);
        error.addProperty("status_label", label);
        sendJson(exchange, code, error);
    }

    protected static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        if (contentType != null) {
            headers.set("Content-Type", contentType);
        }
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
