/*
 * Robolectric tests of the interstitial screen. show builds an Interstitial pointing at an image
 * on the stub streaming server and starts the activity the way the splash does; tests then drive
 * image loading, the main looper's clock and taps. They check the timed hand-off to HomeActivity,
 * the stored display time, and how a tapped redirect is routed. The stub servers are obtained once
 * for the class and shared by every test.
 */
package com.dalsanex.rougefm.activity;

import static com.dalsanex.rougefm.TestScreens.app;
import static com.dalsanex.rougefm.TestScreens.nextActivity;
import static com.dalsanex.rougefm.TestScreens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.TestEnv;
import com.dalsanex.rougefm.ws.response.InitResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubservers.StubServers;

@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest {
    private static StubServers servers;

    @BeforeClass
    public static void startServers() {
        servers = TestEnv.servers();
    }

    /** InterstitialActivity as the splash starts it. */
    private static InterstitialActivity show(String redirect, String image) {
        InitResponse.Interstitial interstitial = new InitResponse.Interstitial(redirect,
                servers.streaming.origin() + "/images/" + image, 10, "#E2001A");
        Intent intent = new Intent(app(), InterstitialActivity.class)
                .putExtra(InterstitialActivity.INTERSTITIAL_OBJ, interstitial);
        return Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
    }

    @Test
    public void theImageStaysTenSecondsThenHomeAndTheDisplayDateIsStored() {
        long before = System.currentTimeMillis();
        InterstitialActivity activity = show("rouge://jeux", "interstitial_games.png");
        long stored = prefs().getLong(app().getString(R.string.preference_date_since_last_interstitial), 0);
        // The stored time is rounded down to a whole minute, so it must be a multiple of 60000 and
        // fall within the last minute; e.g. a display at 125000 ms would store 120000.
        assertEquals(0, stored % 60_000);
        assertTrue(stored > before - 60_000 && stored <= System.currentTimeMillis());

        ImageView picture = activity.findViewById(R.id.interstitial_picture);
        // The image comes over HTTP from the stub, so the test polls until a bitmap is set, then
        // confirms the request reached the server.
        TestEnv.waitFor("image loaded", () -> picture.getDrawable() instanceof BitmapDrawable);
        assertTrue(servers.streaming.requests("images/interstitial_games.png").size() > 0);

        // Advancing the fake clock to just under and then just past ten seconds brackets the
        // moment home is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9_900));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent home = nextActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Without a tap, no redirect is passed on to home.
        assertNull(home.getStringExtra(HomeActivity.URL_REDIRECT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anImageThatFailsToLoadGoesHomeAtOnce() {
        // A failed load starts home at once, with no clock advance needed.
        InterstitialActivity activity = show("rouge://jeux", "missing.png");
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void aTapOpensAWebRedirectInTheBrowserOverHomeAndAnAppRedirectInHome() {
        // A web redirect opens an ACTION_VIEW intent with that address, and home is still started
        // beneath it.
        InterstitialActivity web = show("https://www.rougefm.example/concours", "interstitial_contest.png");
        web.findViewById(R.id.interstitial_picture).performClick();
        // started last, the browser comes out first
        Intent browser = nextActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.rougefm.example/concours", browser.getDataString());
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());

        InterstitialActivity app = show("rouge://jeux", "interstitial_games.png");
        app.findViewById(R.id.interstitial_picture).performClick();
        Intent home = nextActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // An app-scheme redirect goes to home as URL_REDIRECT instead of a browser, and no second
        // activity follows.
        assertEquals("rouge://jeux", home.getStringExtra(HomeActivity.URL_REDIRECT));
        assertTrue(app.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
