/*
 * Tests the launcher start. SplashscreenActivity shows its loader, stores the api/init settings,
 * downloads the frequency KML and then starts InterstitialActivity. When api/init fails, it shows
 * a no-connection message and a retry button, and moves on only once retry succeeds. Waits run the
 * main looper while answers arrive on other threads.
 */
package com.dalsanex.rougefm;

import static com.dalsanex.rougefm.TestScreens.nextActivity;
import static com.dalsanex.rougefm.TestScreens.prefs;
import static com.dalsanex.rougefm.TestScreens.splash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dalsanex.rougefm.activity.InterstitialActivity;
import com.dalsanex.rougefm.activity.SplashscreenActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServers() {
        TestEnv.servers();
    }

    @Test
    public void launcherShowsSplashThenLoadsConfigurationAndMovesOn() {
        SplashscreenActivity splash = splash(null);
        assertNotNull(splash.findViewById(R.id.splashscreen_loader));

        // The stub's api/init stores live radio category 1; -1 is the default while nothing is
        // stored yet.
        TestEnv.waitFor("api/init stored", () -> prefs().getInt(splash.getString(R.string.preference_live_radio_cat), -1) == 1);
        File kml = new File(splash.getFilesDir(), "rouge_frequences.kml");
        // The last-modification date is stored once the KML has been downloaded, so the file is
        // checked only after it.
        TestEnv.waitFor("KML downloaded", () -> prefs().getString(splash.getString(R.string.preference_date_since_last_mofidication), null) != null);
        assertTrue(kml.exists());

        // Advances the main looper clock by 2 s, so posted delays run before the next activity is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = nextActivity();
        assertEquals(View.GONE, splash.findViewById(R.id.splashscreen_button_retry).getVisibility());
        assertNotNull(next);
        assertEquals(InterstitialActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFailedConfigurationShowsTheMessageAndARetryThatGoesOn() {
        // Only the first api/init request fails, so the retry's request succeeds.
        TestEnv.servers().streaming.failNext("api/init", 1);
        SplashscreenActivity splash = splash(null);
        View retry = splash.findViewById(R.id.splashscreen_button_retry);
        View message = splash.findViewById(R.id.splashscreen_message_no_connexion);
        View loader = splash.findViewById(R.id.splashscreen_loader);
        TestEnv.waitFor("retry button", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.GONE, loader.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Even after 3 s of looper time nothing was started: after a failure the splash waits for
        // retry.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // The click hides message and retry, shows the loader again and starts a new load that
        // goes on to InterstitialActivity.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(View.VISIBLE, loader.getVisibility());
        assertEquals(InterstitialActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
