// Stand-in for the version API ("version.api", used by com.dalsanex.version.configuration.Version):
// check_version compares the request's X-App-Build with data/version/version.json: 0 up to date,
// 1 update available, 2 mandatory (build below min_build), with that level's texts.
package stubservers;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Path;

public class VersionServer extends StubServer {

    public VersionServer(Path dataDir) throws IOException {
        super(dataDir, "version", "/api/1.3/");
    }

    @Override
    protected void handle(Recorded request, String endpoint, HttpExchange exchange) throws IOException {
        if (!"check_version".equals(endpoint)) {
            sendError(exchange, 404, "Not found");
            return;
        }
        if (!signedBySdk(request)) {
            sendUnauthorized(exchange);
            return;
        }
        int build;
        try {
            build = Integer.parseInt(request.header("X-App-Build"));
        } catch (NumberFormatException e) {
            sendError(exchange, 400, "X-App-Build missing");
            return;
        }
        JsonObject data = readJson("version/version.json").getAsJsonObject();
        int level = build >= data.get("newest_build").getAsInt() ? 0
                : build < data.get("min_build").getAsInt() ? 2 : 1;
        JsonObject answer = new JsonObject();
        answer.addProperty("level", level);
        answer.add("newest_version", data.get("newest_version"));
        answer.add("store_url", data.get("store_url"));
        if (level > 0) {
            JsonObject texts = data.getAsJsonObject(level == 2 ? "mandatory" : "available");
            for (String field : new String[] {"title", "message", "btn_update", "btn_later", "btn_cancel"}) {
                answer.add(field, texts.get(field));
            }
        }
        sendJson(exchange, 200, answer);
    }
}
