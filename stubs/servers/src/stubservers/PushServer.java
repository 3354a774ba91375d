// Stand-in for the push API ("hello.api", used by com.dalsanex.hello.configuration.Hello): init,
// get_channels, manage_channels, get_hours, manage_hours, get_campaigns, get_my_push. Channels,
// campaigns and pushes come from data/push/; each device (by its device token) gets an hn_id /
// hn_code and keeps its subscriptions, time slots and pushes in memory.
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushServer extends StubServer {

    private static final class Device {
        final String token;
        final String hnId;
        final String hnCode;
        final Set<String> subscribed = new LinkedHashSet<>();
        final List<JsonObject> hours = new ArrayList<>();
        final List<JsonObject> pushes = new ArrayList<>();
        boolean betaTester;
        String hcnxPrint;

        Device(String token, String hnId, String hnCode) {
            this.token = token;
            this.hnId = hnId;
            this.hnCode = hnCode;
        }
    }

    private final Map<String, Device> byToken = new LinkedHashMap<>();
    private int nextDevice = 1;
    private int nextSlot = 1;
    private int nextPush = 1;

    public PushServer(Path dataDir) throws IOException {
        super(dataDir, "push", "/api/1.3/");
    }

    // --- what tests read or set ---

    /** The device's hn_id, null when that token never reached the server. */
    public synchronized String hnId(String deviceToken) {
        Device d = byToken.get(deviceToken);
        return d == null ? null : d.hnId;
    }

    public synchronized String hnCode(String deviceToken) {
        Device d = byToken.get(deviceToken);
        return d == null ? null : d.hnCode;
    }

    /** Channel codes the device is subscribed to (empty for an unknown device). */
    public synchronized Set<String> subscribedChannels(String deviceToken) {
        Device d = byToken.get(deviceToken);
        return d == null ? Set.of() : new LinkedHashSet<>(d.subscribed);
    }

    /** The device's time slots as sent in "hours". */
    public synchronized JsonArray hours(String deviceToken) {
        Device d = byToken.get(deviceToken);
        JsonArray out = new JsonArray();
        if (d != null) {
            d.hours.forEach(h -> out.add(h.deepCopy()));
        }
        return out;
    }

    /** Makes the device a beta tester ("beta_testeur": 1 in init) or not. */
    public synchronized void setBetaTester(String deviceToken, boolean betaTester) {
        device(deviceToken).betaTester = betaTester;
    }

    /** Sends the device a push now (pushDatas as in HNPush: title, message, ...); returns its id. */
    public synchronized String addPush(String deviceToken, JsonObject pushDatas) {
        JsonObject push = new JsonObject();
        push.addProperty("id", "t" + nextPush++);
        String now = formatDate(new Date());
        push.addProperty("send_date", now);
        push.addProperty("creation_date", now);
        push.add("pushDatas", pushDatas.deepCopy());
        device(deviceToken).pushes.add(push);
        return push.get("id").getAsString();
    }

    // --- requests ---

    @Override
    protected synchronized void handle(Recorded request, String endpoint, HttpExchange exchange) throws IOException {
        String[] signed = signedParams(endpoint);
        if (signed == null) {
            sendError(exchange, 404, "Not found");
            return;
        }
        if (!signedBySdk(request, signed)) {
            sendUnauthorized(exchange);
            return;
        }
        String token = request.param("device_token");
        switch (endpoint) {
            case "get_channels":
                sendJson(exchange, 200, channels(token == null ? null : device(token)));
                break;
            case "manage_channels":
                if (token == null) {
                    sendError(exchange, 400, "device_token missing");
                    return;
                }
                manageChannels(device(token), request);
                sendJson(exchange, 200, base(device(token)));
                break;
            case "get_hours":
                sendJson(exchange, 200, hoursAnswer(token == null ? null : device(token)));
                break;
            case "manage_hours":
                if (token == null) {
                    sendError(exchange, 400, "device_token missing");
                    return;
                }
                manageHours(device(token), request);
                sendJson(exchange, 200, hoursAnswer(device(token)));
                break;
            case "get_campaigns":
                sendJson(exchange, 200, campaigns(token == null ? null : device(token)));
                break;
            case "init":
            case "get_my_push":
                Device d = byHnId(request.param("hn_id"));
                if (d == null) {
                    sendError(exchange, 404, "Unknown hn_id");
                } else if (endpoint.equals("init")) {
                    sendJson(exchange, 200, init(d, request));
                } else {
                    sendJson(exchange, 200, myPushes(d));
                }
                break;
            default:
                sendError(exchange, 404, "Not found");
        }
    }

    /** The parameters each endpoint signs (see the calls to addHeader in Hello). */
    private static String[] signedParams(String endpoint) {
        if (endpoint == null) {
            return null;
        }
        switch (endpoint) {
            case "init":
                return new String[] {"hn_id", "hcnxprint"};
            case "get_channels":
            case "get_hours":
            case "get_campaigns":
            case "manage_hours": // sub_hours / unsub_hours are sent but not signed
                return new String[] {"device_token"};
            case "manage_channels":
                return new String[] {"device_token", "sub_codes", "unsub_codes", "channels_codes"};
            case "get_my_push":
                return new String[] {"hn_id", "token"};
            default:
                return null;
        }
    }

    /** The device of this token, registered (default channels subscribed) on first sight. */
    private Device device(String token) {
        Device d = byToken.get(token);
        if (d == null) {
            int n = nextDevice++;
            d = new Device(token, String.valueOf(100000 + n), "HN" + Integer.toString(1679616 + n * 7919, 36).toUpperCase());
            try {
                for (JsonElement e : readJson("push/channels.json").getAsJsonArray()) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("channel_is_default").getAsBoolean()) {
                        d.subscribed.add(c.get("channel_code").getAsString());
                    }
                }
                for (JsonElement e : readJson("push/app.json").getAsJsonObject().getAsJsonArray("beta_testers")) {
                    d.betaTester |= e.getAsString().equals(token);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            byToken.put(token, d);
        }
        return d;
    }

    private Device byHnId(String hnId) {
        for (Device d : byToken.values()) {
            if (d.hnId.equals(hnId)) {
                return d;
            }
        }
        return null;
    }

    private static JsonObject base(Device d) {
        JsonObject answer = new JsonObject();
        answer.addProperty("hn_id", d == null ? null : d.hnId);
        return answer;
    }

    /** All channels with this device's subscribed state; without a device, the defaults. */
    private JsonObject channels(Device d) throws IOException {
        JsonArray channels = new JsonArray();
        for (JsonElement e : readJson("push/channels.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            boolean subscribed = d == null ? c.get("channel_is_default").getAsBoolean()
                    : d.subscribed.contains(c.get("channel_code").getAsString());
            c.addProperty("channel_subscribed", subscribed);
            channels.add(c);
        }
        JsonObject answer = base(d);
        answer.addProperty("sub_code", d == null ? null : d.hnCode);
        answer.add("channels", channels);
        return answer;
    }

    /** channels_codes replaces the subscriptions; else sub_codes / unsub_codes (';'-joined) change them. */
    private void manageChannels(Device d, Recorded request) throws IOException {
        Set<String> known = new LinkedHashSet<>();
        for (JsonElement e : readJson("push/channels.json").getAsJsonArray()) {
            known.add(e.getAsJsonObject().get("channel_code").getAsString());
        }
        String all = request.param("channels_codes");
        if (all != null) {
            d.subscribed.clear();
            d.subscribed.addAll(codes(all, known));
        }
        d.subscribed.removeAll(codes(request.param("unsub_codes"), known));
        d.subscribed.addAll(codes(request.param("sub_codes"), known));
    }

    private static List<String> codes(String joined, Set<String> known) {
        List<String> out = new ArrayList<>();
        if (joined != null) {
            for (String code : joined.split(";")) {
                if (known.contains(code.trim())) {
                    out.add(code.trim());
                }
            }
        }
        return out;
    }

    private static JsonObject hoursAnswer(Device d) {
        JsonArray hours = new JsonArray();
        if (d != null) {
            d.hours.forEach(h -> hours.add(h.deepCopy()));
        }
        JsonObject answer = base(d);
        answer.add("hours", hours);
        return answer;
    }

    /** unsub_hours (';'-joined ids) are removed first, then sub_hours (a JSON list) added; new slots get an id. */
    private void manageHours(Device d, Recorded request) {
        String unsub = request.param("unsub_hours");
        if (unsub != null) {
            Set<String> ids = new LinkedHashSet<>(Arrays.asList(unsub.split(";")));
            d.hours.removeIf(h -> ids.contains(h.get("id").getAsString()));
        }
        String sub = request.param("sub_hours");
        if (sub != null) {
            for (JsonElement e : JsonParser.parseString(sub).getAsJsonArray()) {
                JsonObject slot = e.getAsJsonObject();
                if (!slot.has("id") || slot.get("id").isJsonNull()) {
                    slot.addProperty("id", "slot" + nextSlot++);
                }
                d.hours.add(slot);
            }
        }
    }

    /** Campaigns whose window holds now and that target all devices or one of the device's channels. */
    private JsonObject campaigns(Device d) throws IOException {
        Date now = new Date();
        JsonArray campaigns = new JsonArray();
        for (JsonElement e : readJson("push/campaigns.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            if (now.before(parseDate(c.get("start_date").getAsString()))
                    || !now.before(parseDate(c.get("end_date").getAsString()))
                    || !targets(c.getAsJsonArray("channels"), d)) {
                continue;
            }
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> field : c.entrySet()) {
                if (field.getKey().startsWith("cpg_")) {
                    out.add(field.getKey(), field.getValue());
                }
            }
            campaigns.add(out);
        }
        JsonObject answer = base(d);
        answer.add("campaigns", campaigns);
        return answer;
    }

    /** An empty channel list targets every device. */
    private static boolean targets(JsonArray channels, Device d) {
        if (channels.size() == 0) {
            return true;
        }
        for (JsonElement code : channels) {
            if (d != null && d.subscribed.contains(code.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private JsonObject init(Device d, Recorded request) throws IOException {
        d.hcnxPrint = request.param("hcnxprint");
        JsonObject hn = new JsonObject();
        hn.addProperty("hn_id", d.hnId);
        hn.addProperty("hn_code", d.hnCode);
        hn.addProperty("token", d.token);
        hn.addProperty("os", request.header("X-App-Platform"));
        hn.addProperty("os_version", request.header("X-App-Platform-Version"));
        hn.addProperty("os_language", request.header("X-App-Platform-Language"));
        hn.addProperty("device_model", request.header("X-Device-Model"));
        hn.addProperty("device_manufacturer", request.header("X-Device-Manufacturor"));
        hn.addProperty("device_resolution", request.header("X-Device-Resolution"));
        hn.addProperty("device_dpi", request.header("X-Device-Dpi"));
        hn.add("IDFA", null);
        hn.addProperty("beta_testeur", d.betaTester ? 1 : 0);
        hn.addProperty("app_api_key", request.header("X-App-Api-Key"));
        hn.add("application", readJson("push/app.json").getAsJsonObject().get("application"));
        JsonObject answer = new JsonObject();
        answer.add("hn_id", hn);
        answer.addProperty("status_code", 200);
        answer.addProperty("status_label", "OK");
        return answer;
    }

    /**
     * The device's pushes, oldest first: those of data/push/pushes.json already sent to one of
     * its channels (or to all), then the ones added by addPush. payload is the JSON text HNPush
     * reads ({"pushDatas": {...}}).
     */
    private JsonObject myPushes(Device d) throws IOException {
        Date now = new Date();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : readJson("push/pushes.json").getAsJsonArray()) {
            JsonObject p = e.getAsJsonObject();
            if (!parseDate(p.get("send_date").getAsString()).after(now) && targets(p.getAsJsonArray("channels"), d)) {
                mine.add(p);
            }
        }
        mine.sort(Comparator.comparing(p -> parseDate(p.get("send_date").getAsString())));
        mine.addAll(d.pushes);
        JsonArray pushs = new JsonArray();
        for (JsonObject p : mine) {
            JsonObject payload = new JsonObject();
            payload.add("pushDatas", p.get("pushDatas"));
            JsonObject out = new JsonObject();
            out.add("id", p.get("id"));
            out.add("send_date", p.get("send_date"));
            out.add("creation_date", p.get("creation_date"));
            out.addProperty("payload", GSON.toJson(payload));
            pushs.add(out);
        }
        JsonObject answer = new JsonObject();
        answer.add("pushs", pushs);
        answer.addProperty("status_code", 200);
        answer.addProperty("status_label", "OK");
        return answer;
    }
}
