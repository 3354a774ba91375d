// Stand-in for the one-time-code auth API ("otp.api", used by com.dalsanex.otp.configuration.OTP):
// generate, authenticate, renew, user. Users come from data/auth/users.json (a new target gets a
// new user); codes, vouchers and tokens live in memory, and the SMS is only printed.
package stubservers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AuthServer extends StubServer {

    private static final class Voucher {
        final String target;
        final String code;
        boolean used;

        Voucher(String target, String code) {
            this.target = target;
            this.code = code;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Voucher> vouchers = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    /** Users created for new targets, by userId. */
    private final Map<String, JsonObject> newUsers = new LinkedHashMap<>();
    /** token -> userId, refresh token -> userId. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private int nextUser = 1;

    public AuthServer(Path dataDir) throws IOException {
        super(dataDir, "auth", "/1/otp/");
    }

    /** The last code "sent" by SMS to target, null if none. */
    public synchronized String lastCode(String target) {
        return lastCodes.get(target);
    }

    @Override
    protected synchronized void handle(Recorded request, String endpoint, HttpExchange exchange) throws IOException {
        String[] signed = endpoint == null ? null
                : endpoint.equals("generate") ? new String[] {"target"}
                : endpoint.equals("authenticate") ? new String[] {"otp", "voucher"}
                : endpoint.equals("renew") || endpoint.equals("user") ? new String[] {"token"}
                : null;
        if (signed == null) {
            sendError(exchange, 404, "Not found");
            return;
        }
        if (!signedBySdk(request, signed)) {
            sendUnauthorized(exchange);
            return;
        }
        switch (endpoint) {
            case "generate":
                generate(request.param("target"), exchange);
                break;
            case "authenticate":
                authenticate(request.param("otp"), request.param("voucher"), exchange);
                break;
            case "renew":
                renew(request.param("token"), exchange);
                break;
            default:
                user(request.param("token"), exchange);
        }
    }

    private void generate(String target, HttpExchange exchange) throws IOException {
        if (target == null || target.isEmpty()) {
            sendError(exchange, 400, "target missing");
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        String voucher = UUID.randomUUID().toString();
        vouchers.put(voucher, new Voucher(target, code));
        lastCodes.put(target, code);
        System.out.println("[auth stub] SMS to " + target + ": Votre code de connexion est " + code);
        JsonObject answer = new JsonObject();
        answer.addProperty("voucher", voucher);
        sendJson(exchange, 200, answer);
    }

    /** A voucher is good for one right code. */
    private void authenticate(String otp, String voucherId, HttpExchange exchange) throws IOException {
        Voucher voucher = voucherId == null ? null : vouchers.get(voucherId);
        if (voucher == null || voucher.used || !voucher.code.equals(otp)) {
            sendUnauthorized(exchange);
            return;
        }
        voucher.used = true;
        sendJson(exchange, 200, issueTokens(userFor(voucher.target).get("userId").getAsString()));
    }

    /** A refresh token gives a new token and a new refresh token; the old refresh token ends. */
    private void renew(String refreshToken, HttpExchange exchange) throws IOException {
        String userId = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        if (userId == null) {
            sendUnauthorized(exchange);
            return;
        }
        sendJson(exchange, 200, issueTokens(userId));
    }

    private void user(String token, HttpExchange exchange) throws IOException {
        String userId = token == null ? null : tokens.get(token);
        if (userId == null) {
            sendUnauthorized(exchange);
            return;
        }
        sendJson(exchange, 200, userById(userId));
    }

    private JsonObject issueTokens(String userId) {
        String token = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        tokens.put(token, userId);
        refreshTokens.put(refreshToken, userId);
        JsonObject answer = new JsonObject();
        answer.addProperty("userId", userId);
        answer.addProperty("token", token);
        answer.addProperty("refreshToken", refreshToken);
        return answer;
    }

    /** The user of data/auth/users.json with this target, else one created for it. */
    private JsonObject userFor(String target) throws IOException {
        for (JsonElement e : readJson("auth/users.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("target").getAsString().equals(target)) {
                return e.getAsJsonObject();
            }
        }
        for (JsonObject u : newUsers.values()) {
            if (u.get("target").getAsString().equals(target)) {
                return u;
            }
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", "new-" + nextUser++);
        user.addProperty("target", target);
        newUsers.put(user.get("userId").getAsString(), user);
        return user;
    }

    private JsonObject userById(String userId) throws IOException {
        for (JsonElement e : readJson("auth/users.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return newUsers.get(userId);
    }
}
