// Stand-in for the five remote APIs the app and its SDK modules call: starts the local
// replacement servers and points the app's system properties (rougefm.api, hello.api, otp.api,
// mgs.api, version.api) at them.
package stubservers;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServers {

    public final StreamingServer streaming;
    public final PushServer push;
    public final AuthServer auth;
    public final GamesServer games;
    public final VersionServer version;
    /** The properties' values before start, restored by stop (null = was unset). */
    private final Map<String, String> previous = new LinkedHashMap<>();

    private StubServers(Path dataDir) throws IOException {
        streaming = new StreamingServer(dataDir);
        push = new PushServer(dataDir);
        auth = new AuthServer(dataDir);
        games = new GamesServer(dataDir);
        version = new VersionServer(dataDir);
    }

    /** Data dir: the system property stubservers.data, else stubs/servers/data under the working dir. */
    public static Path dataDir() {
        return Paths.get(System.getProperty("stubservers.data", "stubs/servers/data")).toAbsolutePath();
    }

    /** Starts the five servers on 127.0.0.1 (ephemeral ports) and sets the five properties. */
    public static StubServers start() throws IOException {
        StubServers s = new StubServers(dataDir());
        for (StubServer server : s.all()) {
            server.start();
        }
        s.point("rougefm.api", s.streaming);
        s.point("hello.api", s.push);
        s.point("otp.api", s.auth);
        s.point("mgs.api", s.games);
        s.point("version.api", s.version);
        return s;
    }

    private void point(String property, StubServer server) {
        previous.put(property, System.getProperty(property));
        System.setProperty(property, server.url());
    }

    /** Stops the servers and gives the properties back their earlier values. */
    public void stop() {
        for (StubServer server : all()) {
            server.stop();
        }
        previous.forEach((property, value) -> {
            if (value == null) {
                System.clearProperty(property);
            } else {
                System.setProperty(property, value);
            }
        });
    }

    public StubServer[] all() {
        return new StubServer[] {streaming, push, auth, games, version};
    }

    /** Starts them, prints the five URLs and waits until killed. */
    public static void main(String[] args) throws Exception {
        StubServers s = start();
        for (String property : s.previous.keySet()) {
            System.out.println(property + " = " + System.getProperty(property));
        }
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
