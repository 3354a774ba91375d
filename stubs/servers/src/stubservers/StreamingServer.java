// Stand-in for the streaming API (Retrofit base "rougefm.api", RougeFMInterface): api/init,
// api/categories, api/radio/{cat_id}, api/tv/{cat_id}, api/podcasts, api/replays, the frequency
// KML file and the cover / interstitial images, built from data/streaming/.
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StreamingServer extends StubServer {

    private static final String KML_NAME = "rouge_frequences.kml";

    private volatile Clock clock = Clock.systemDefaultZone();
    private volatile Instant kmlLastModified;
    /** Endpoint -> how many of its next requests still get a 503 (see failNext). */
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();

    public StreamingServer(Path dataDir) throws IOException {
        super(dataDir, "streaming", "/");
    }

    /** The time the interstitial windows and the history cut-off are judged against. */
    public void setClock(Clock clock) {
        this.clock = clock;
    }

    /** Answers the next `times` requests to endpoint (e.g. "api/init") with 503 Service unavailable. */
    public void failNext(String endpoint, int times) {
        failures.put(endpoint, times);
    }

    /** Overrides the KML's Last-Modified (default: the data file's modification time). */
    public void setKmlLastModified(Instant instant) {
        this.kmlLastModified = instant;
    }

    /** Last-Modified the KML is served with, whole seconds. */
    public Instant kmlLastModified() throws IOException {
        Instant t = kmlLastModified != null ? kmlLastModified
                : Files.getLastModifiedTime(dataDir.resolve("streaming/" + KML_NAME)).toInstant();
        return t.truncatedTo(ChronoUnit.SECONDS);
    }

    @Override
    protected void handle(Recorded request, String endpoint, HttpExchange exchange) throws IOException {
        if (endpoint.startsWith("images/")) {
            serveImage("streaming", endpoint.substring("images/".length()), exchange);
            return;
        }
        if (failures.merge(endpoint, -1, Integer::sum) >= 0) {
            sendError(exchange, 503, "Service unavailable");
            return;
        }
        String key = request.header("X-App-Api-Key");
        if (!apiKey.equals(key) || !hmacSha1Hex("X-App-Api-Key=" + key, hmacSecret).equals(request.header("hmac"))) {
            sendUnauthorized(exchange);
            return;
        }
        if (!request.method.equals("GET")) {
            sendError(exchange, 405, "Method not allowed");
            return;
        }
        String[] parts = endpoint.split("/");
        if (endpoint.equals("files/" + KML_NAME)) {
            serveKml(request, exchange);
        } else if (endpoint.equals("api/init")) {
            sendJson(exchange, 200, init());
        } else if (endpoint.equals("api/categories")) {
            sendJson(exchange, 200, categories());
        } else if (parts.length == 3 && parts[0].equals("api") && parts[1].equals("radio")) {
            JsonObject radio = findById(data("radios.json").getAsJsonArray(), "id", parts[2]);
            if (radio == null) {
                sendError(exchange, 404, "Unknown radio " + parts[2]);
            } else {
                sendJson(exchange, 200, radio(radio));
            }
        } else if (parts.length == 3 && parts[0].equals("api") && parts[1].equals("tv")) {
            JsonObject tv = findById(data("tvs.json").getAsJsonArray(), "cat_id", parts[2]);
            if (tv == null) {
                sendError(exchange, 404, "Unknown tv " + parts[2]);
            } else {
                sendJson(exchange, 200, tv(tv));
            }
        } else if (endpoint.equals("api/podcasts")) {
            sendJson(exchange, 200, podcasts());
        } else if (endpoint.equals("api/replays")) {
            sendJson(exchange, 200, replays());
        } else {
            sendError(exchange, 404, "Not found");
        }
    }

    private JsonElement data(String name) throws IOException {
        return readJson("streaming/" + name);
    }

    private Date now() {
        return Date.from(clock.instant());
    }

    /** init.json, with "interstitial" the first one of "interstitials" whose window holds now, else []. */
    private JsonObject init() throws IOException {
        JsonObject init = data("init.json").getAsJsonObject();
        JsonArray candidates = init.remove("interstitials").getAsJsonArray();
        JsonElement current = new JsonArray();
        Date now = now();
        for (JsonElement e : candidates) {
            JsonObject o = e.getAsJsonObject();
            if (!now.before(parseDate(o.get("start_date").getAsString()))
                    && now.before(parseDate(o.get("end_date").getAsString()))) {
                current = o;
                break;
            }
        }
        init.add("interstitial", current);
        return init;
    }

    /** The web radios and web TVs ("web": true) of radios.json and tvs.json. */
    private JsonObject categories() throws IOException {
        JsonArray radios = new JsonArray();
        for (JsonElement e : data("radios.json").getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("web").getAsBoolean()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", r.get("id").getAsInt());
                item.add("title", r.get("title"));
                item.add("url_cover", r.get("url_cover"));
                radios.add(item);
            }
        }
        JsonArray tvs = new JsonArray();
        for (JsonElement e : data("tvs.json").getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("web").getAsBoolean()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", t.get("cat_id").getAsInt());
                item.add("title", t.get("title"));
                item.add("url_image", t.get("url_image"));
                tvs.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("radios", radios);
        answer.add("tvs", tvs);
        return answer;
    }

    private JsonObject radio(JsonObject data) {
        JsonObject radio = new JsonObject();
        radio.add("url_streaming", data.get("url_streaming"));
        radio.add("url_cover", data.get("url_cover"));
        JsonObject answer = new JsonObject();
        answer.addProperty("id", data.get("id").getAsString());
        answer.add("title", data.get("title"));
        answer.add("radio", radio);
        answer.add("history", pastNewestFirst(data.getAsJsonArray("history"), "datetime"));
        return answer;
    }

    private JsonObject tv(JsonObject data) {
        JsonObject tv = new JsonObject();
        tv.add("url_streaming", data.get("url_streaming"));
        tv.add("url_cover", data.get("url_cover"));
        JsonObject answer = new JsonObject();
        answer.addProperty("cat_id", data.get("cat_id").getAsInt());
        answer.add("title", data.get("title"));
        answer.add("tv", tv);
        answer.add("history", pastNewestFirst(data.getAsJsonArray("history"), "start_time"));
        return answer;
    }

    /** Programs with their podcasts newest first. */
    private JsonObject podcasts() throws IOException {
        JsonObject answer = data("podcasts.json").getAsJsonObject();
        for (JsonElement program : answer.getAsJsonArray("programs")) {
            JsonObject p = program.getAsJsonObject();
            p.add("podcasts", pastNewestFirst(p.getAsJsonArray("podcasts"), "dates"));
        }
        return answer;
    }

    /** Shows as stored, each with its "order": the app sorts them. */
    private JsonObject replays() throws IOException {
        return data("replays.json").getAsJsonObject();
    }

    /** The rows whose date field is not after now, newest first. */
    private JsonArray pastNewestFirst(JsonArray rows, String dateField) {
        Date now = now();
        List<JsonObject> kept = new ArrayList<>();
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            if (!parseDate(row.get(dateField).getAsString()).after(now)) {
                kept.add(row);
            }
        }
        kept.sort(Comparator.comparing((JsonObject o) -> parseDate(o.get(dateField).getAsString())).reversed());
        JsonArray out = new JsonArray();
        kept.forEach(out::add);
        return out;
    }

    private static JsonObject findById(JsonArray items, String field, String id) {
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(field).getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    /** The KML with Last-Modified; 304 when If-Modified-Since is not older than it. */
    private void serveKml(Recorded request, HttpExchange exchange) throws IOException {
        Instant modified = kmlLastModified();
        String since = request.header("If-Modified-Since");
        if (since != null && !since.isEmpty()) {
            try {
                Instant sinceInstant = ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant();
                if (!sinceInstant.isBefore(modified)) {
                    exchange.getResponseHeaders().set("Last-Modified", httpDate(modified));
                    send(exchange, 304, null, null);
                    return;
                }
            } catch (DateTimeParseException e) {
                // not a date: answer the whole file
            }
        }
        exchange.getResponseHeaders().set("Last-Modified", httpDate(modified));
        send(exchange, 200, "application/vnd.google-earth.kml+xml",
                Files.readAllBytes(dataDir.resolve("streaming/" + KML_NAME)));
    }

    private static String httpDate(Instant instant) {
        return DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
                .format(instant.atZone(ZoneOffset.UTC));
    }
}
