// Stand-in for the games API ("mgs.api", used by com.dalsanex.mgs.configuration.MGS): the list of
// games of data/games/games.json still running, by position. When the data names a "moved_to"
// path, the root answers a same-origin 302 there, as the real list did. Banners and pictos are
// served under images/ from data/games/images.
package stubservers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class GamesServer extends StubServer {

    public GamesServer(Path dataDir) throws IOException {
        super(dataDir, "games", "/games/");
    }

    @Override
    protected void handle(Recorded request, String endpoint, HttpExchange exchange) throws IOException {
        if (endpoint != null && endpoint.startsWith("images/")) {
            serveImage("games", endpoint.substring("images/".length()), exchange);
            return;
        }
        JsonObject data = readJson("games/games.json").getAsJsonObject();
        String movedTo = data.has("moved_to") ? data.get("moved_to").getAsString() : "";
        if (endpoint == null || !(endpoint.isEmpty() || endpoint.equals(movedTo))) {
            sendError(exchange, 404, "Not found");
            return;
        }
        if (!signedBySdk(request)) {
            sendUnauthorized(exchange);
            return;
        }
        if (!endpoint.equals(movedTo)) {
            exchange.getResponseHeaders().set("Location", prefix + movedTo);
            send(exchange, 302, null, null);
            return;
        }
        Date now = new Date();
        List<JsonObject> running = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("games")) {
            JsonObject game = e.getAsJsonObject();
            if (!game.has("end_date") || game.get("end_date").isJsonNull()
                    || parseDate(game.get("end_date").getAsString()).after(now)) {
                running.add(game);
            }
        }
        running.sort(Comparator.comparingInt(g -> g.get("position").getAsInt()));
        JsonArray games = new JsonArray();
        running.forEach(games::add);
        sendJson(exchange, 200, games);
    }
}
