/*
 * Tests the MGS games client against stub servers. getGames reads the games API root, follows its
 * move to the list at "current/", and returns the games, the hnId and the HTTP status through one
 * callback. play and showRules turn a game into an activity intent chosen by its game_format.
 * setUp stores an id and code, takes the MGS singleton and sets up an AppCompatActivity whose
 * started intents the tests take through started(). Further tests cover which redirects are
 * followed and when test keys replace the configured ones.
 */
package com.dalsanex.mgs.configuration;

import static com.dalsanex.hcnxbase.SdkTestSupport.app;
import static com.dalsanex.hcnxbase.SdkTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanex.hcnxbase.SdkTestSupport;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MGSTest extends SdkTestSupport {

    /**
     * Expected after "hncode=" in play URLs and after "#" in SMS bodies.
     */
    private static final String HN_CODE = "HN7QX2";

    private MGS mgs;
    private Activity activity;

    @Before
    public void setUp() {
        SdkTestSupport.storeIds(app(), "100042", HN_CODE);
        mgs = MGS.getInstance(app());
        // setup() takes the activity through create, start and resume before the tests start
        // activities from it.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** {games, hnId, code} */
    private Object[] getGames() {
        AtomicReference<Object[]> result = new AtomicReference<>();
        // The callback's three arguments are packed in order, so tests read games, hnId and status
        // as indexes 0, 1 and 2.
        mgs.getGames((games, hnId, code) -> result.set(new Object[] {games, hnId, code}));
        return await("games", result);
    }

    private Intent started() {
        // Returns null when nothing was started since the last call, which the final assertion of
        // playLaunchesByFormat relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static MgsGame game(String json) {
        // Only the fields given in the JSON are set on the game.
        return new Gson().fromJson(json, MgsGame.class);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void gamesListFollowsTheMovedListAndPlayAndRulesOpenTheirIntents() {
        // Counts taken before the call: afterwards the root and the moved list each have exactly
        // one more request.
        int roots = servers.games.requests("").size();
        int lists = servers.games.requests("current/").size();
        Object[] result = getGames();
        assertEquals(200, result[2]);
        assertEquals("100042", result[1]);
        assertEquals(roots + 1, servers.games.requests("").size());
        assertEquals(lists + 1, servers.games.requests("current/").size());
        ArrayList<MgsGame> games = (ArrayList<MgsGame>) result[0];
        assertEquals(List.of(7001, 7002, 7003), games.stream().map(MgsGame::getMgsId).collect(Collectors.toList()));
        MgsGame quiz = games.get(0);
        MgsGame form = games.get(1);
        assertEquals(List.of("A", "B", "C"), quiz.getSmsContent().getAnswers());

        mgs.play(activity, form);
        Intent play = started();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // A form game opens its URL with ACTION_VIEW; the URL has no query, so the code follows
        // "?".
        assertEquals("https://games.example/play/7002?hncode=" + HN_CODE, play.getDataString());

        mgs.play(activity, quiz, "B");
        Intent sms = started();
        assertEquals("sms:939", sms.getDataString());
        // Trace: the game's message "ROUGE QUIZ", a space, the answer "B", then " - Votre code de
        // participation mobile : #" and the code.
        assertEquals("ROUGE QUIZ B - Votre code de participation mobile : #" + HN_CODE, sms.getStringExtra("sms_body"));

        mgs.showRules(activity, form);
        Intent rules = started();
        assertEquals(Intent.ACTION_VIEW, rules.getAction());
        // The rules PDF address is percent-encoded as the viewer's url parameter (":" as %3A, "/"
        // as %2F), and the intent type is text/html.
        assertEquals("http://docs.google.com/viewer?url=https%3A%2F%2Fgames-cdn.example%2Frules%2F7002.pdf", rules.getDataString());
        assertEquals("text/html", rules.getType());
    }

    @Test
    public void playLaunchesByFormat() {
        mgs.play(activity, game("{\"game_format\":\"AUDIOTEL\",\"phone_number\":\"0901000000\"}"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0901000000", dial.getDataString());

        mgs.play(activity, game("{\"game_format\":\"form\",\"url\":\"https://games.example/play?id=9\"}"));
        // The URL already has "?id=9", so the code is added with "&".
        assertEquals("https://games.example/play?id=9&hncode=" + HN_CODE, started().getDataString());

        // With an empty code, a form URL stays as it is and an SMS body is the message alone, with
        // the empty answer adding nothing.
        SdkTestSupport.storeIds(app(), "", "");   // no participation code yet
        mgs.play(activity, game("{\"game_format\":\"form\",\"url\":\"https://games.example/play/9\"}"));
        assertEquals("https://games.example/play/9", started().getDataString());
        mgs.play(activity, game("{\"game_format\":\"sms\",\"shortcode\":\"939\",\"sms_content\":{\"message\":\"ROUGE QUIZ\"}}"), "");
        assertEquals("ROUGE QUIZ", started().getStringExtra("sms_body"));

        // None of these four calls starts an activity: a video format, a form without url, an SMS
        // game without shortcode, or a null activity.
        mgs.play(activity, game("{\"game_format\":\"video\",\"url\":\"https://games.example/v\"}"));
        mgs.play(activity, game("{\"game_format\":\"form\"}"));
        mgs.play(activity, game("{\"game_format\":\"sms\"}"));
        mgs.play(null, game("{\"game_format\":\"form\",\"url\":\"https://games.example/play/9\"}"));
        assertNull(started());
    }

    @Test
    public void onlyOneSameOriginRedirectIsFollowed() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port for this second server.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // "/cross/" moves to the games stub, another origin; "/twice/" moves twice within this
        // server.
        Map<String, String> moves = Map.of("/cross/", servers.games.url() + "current/",
                "/twice/", "/twice/again/", "/twice/again/", "/twice/final/");
        other.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.add(path);
            String to = moves.get(path);
            if (to != null) exchange.getResponseHeaders().set("Location", to);
            // A move answers 302 with no body (-1); other paths answer 200 with the two bytes of
            // "[]".
            exchange.sendResponseHeaders(to != null ? 302 : 200, to != null ? -1 : 2);
            if (to == null) exchange.getResponseBody().write("[]".getBytes());
            exchange.close();
        });
        other.start();
        // The property is restored in finally, so later tests see the games stub again.
        String previous = System.getProperty("mgs.api");
        try {
            String base = "http://127.0.0.1:" + other.getAddress().getPort();
            int lists = servers.games.requests("current/").size();
            // getGames is pointed at the other server's "/cross/" through the mgs.api property.
            System.setProperty("mgs.api", base + "/cross/");
            Object[] cross = getGames();
            assertEquals(302, cross[2]);
            assertNull(cross[0]);
            // The 302 comes back as the status with null games, and the games stub got no new list
            // request, so the cross-origin move was not followed.
            assertEquals(lists, servers.games.requests("current/").size());

            System.setProperty("mgs.api", base + "/twice/");
            Object[] twice = getGames();
            assertEquals(302, twice[2]);
            assertNull(twice[0]);
            // Only the first move was followed: "/twice/again/" was requested, "/twice/final/"
            // never was, and its 302 was returned.
            assertEquals(List.of("/cross/", "/twice/", "/twice/again/"), seen);
        } finally {
            System.setProperty("mgs.api", previous);
            other.stop(0);
        }
    }

    @Test
    public void testEnvironmentSwitchesToTestKeysOnlyOutsideTheStore() {
        String pkg = app().getPackageName();
        // With the store as installer, enableTestEnvironment leaves the keys as they are and the
        // list loads.
        app().getPackageManager().setInstallerPackageName(pkg, "com.android.vending");
        mgs.enableTestEnvironment();
        assertEquals(200, getGames()[2]);

        app().getPackageManager().setInstallerPackageName(pkg, null);
        // Without an installer the test environment takes effect, and the configure call that
        // follows does not replace its key.
        mgs.enableTestEnvironment();
        mgs.configure("rougefm-api-key", "rougefm-hmac-secret");
        assertEquals(401, getGames()[2]);
        List<stubservers.StubServer.Recorded> roots = servers.games.requests("");
        // The last root request carried the test API key, which the stub answered with 401.
        assertEquals("YOUR_TEST_API_KEY", roots.get(roots.size() - 1).header("X-App-Api-Key"));
    }
}
