package com.dalsanex.rougefm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.dalsanex.rougefm.activity.InterstitialActivity;
import com.dalsanex.rougefm.activity.SplashscreenActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServers() {
        TestEnv.servers();
    }

    @Test
    public void launcherShowsSplashThenLoadsConfigurationAndMovesOn() {
        ActivityController<SplashscreenActivity> controller = Robolectric.buildActivity(SplashscreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        SplashscreenActivity splash = controller.get();
        assertNotNull(splash.findViewById(R.id.splashscreen_loader));

        SharedPreferences prefs = ApplicationProvider.getApplicationContext()
                .getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);
        TestEnv.waitFor("api/init stored", () -> prefs.getInt(splash.getString(R.string.preference_live_radio_cat), -1) == 1);
        File kml = new File(splash.getFilesDir(), "rouge_frequences.kml");
        TestEnv.waitFor("KML downloaded", () -> prefs.getString(splash.getString(R.string.preference_date_since_last_mofidication), null) != null);
        assertTrue(kml.exists());

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        TestEnv.waitFor("next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(View.GONE, splash.findViewById(R.id.splashscreen_button_retry).getVisibility());
        assertNotNull(next);
        assertEquals(InterstitialActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFailedConfigurationShowsTheMessageAndARetryThatGoesOn() {
        TestEnv.servers().streaming.failNext("api/init", 1);
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        View retry = splash.findViewById(R.id.splashscreen_button_retry);
        View message = splash.findViewById(R.id.splashscreen_message_no_connexion);
        View loader = splash.findViewById(R.id.splashscreen_loader);
        TestEnv.waitFor("retry button", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.GONE, loader.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertNull(shadowOf(splash).peekNextStartedActivity());

        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(View.VISIBLE, loader.getVisibility());
        TestEnv.waitFor("next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(InterstitialActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
