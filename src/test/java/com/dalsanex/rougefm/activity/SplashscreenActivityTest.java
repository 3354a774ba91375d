/*
 * Robolectric tests of the splash screen. It waits for both a two-second timer and the
 * configuration call, may show an update dialog from a version check, then starts HomeActivity or
 * InterstitialActivity. Tests set the installed version code, the stored time of the last
 * interstitial and the stub server's clock, then let time pass with next and read the intent that
 * was started. The servers are shared across the class, and the clock is reset after each test so
 * a fixed time cannot leak into the next one.
 */
package com.dalsanex.rougefm.activity;

import static com.dalsanex.rougefm.TestScreens.app;
import static com.dalsanex.rougefm.TestScreens.nextActivity;
import static com.dalsanex.rougefm.TestScreens.prefs;
import static com.dalsanex.rougefm.TestScreens.splash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.TestEnv;
import com.dalsanex.rougefm.ws.response.InitResponse;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;

import stubservers.StubServers;

/** The splash's update prompt and the rules that decide when and where it leaves. */
@RunWith(RobolectricTestRunner.class)
public class SplashscreenActivityTest {
    private static StubServers servers;

    @BeforeClass
    public static void startServers() {
        servers = TestEnv.servers();
    }

    @After
    public void restoreClock() {
        servers.streaming.setClock(Clock.systemDefaultZone());
    }

    /** Lets the 2 s pass and returns the screen the splash goes on to. */
    private static Intent next(SplashscreenActivity splash) {
        // Advancing the fake main-looper clock runs posted delays only; answers still in flight
        // over the network need real time, which settle provides.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return nextActivity();
    }

    /** Runs the main looper for 300 ms of real time, for answers still on their way. */
    private static void settle() {
        // Polls until the deadline passes, so the main looper keeps running while real time goes
        // by.
        long end = System.currentTimeMillis() + 300;
        TestEnv.waitFor("300 ms", () -> System.currentTimeMillis() > end);
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private static void installedVersionCode(int code) {
        // Edits the package manager shadow's stored info so the version check reads this code as
        // the installed one.
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.setLongVersionCode(code);
    }

    private static AlertDialog updateDialog(Object previous) {
        // Comparing with previous ensures a newly shown dialog is returned, not the one left from
        // an earlier start.
        TestEnv.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static SharedPreferences versionPrefs() {
        // A separate preferences file named Version holds the update prompt's state, apart from
        // prefs().
        return app().getSharedPreferences("Version", Context.MODE_PRIVATE);
    }

    private static void lastInterstitialShown(long millisAgo) {
        // Stores now minus millisAgo; commit() writes synchronously so the splash started next
        // reads it. Passing 0 marks an interstitial as just shown, which keeps one out of the
        // test.
        prefs().edit().putLong(app().getString(R.string.preference_date_since_last_interstitial),
                System.currentTimeMillis() - millisAgo).commit();
    }

    @Test
    public void anAvailableUpdateOffersNowLaterNeverAndRemembersLaterAndNever() {
        // This installed code leads to the optional form of the update dialog, with three buttons.
        installedVersionCode(20180250);
        lastInterstitialShown(0);
        SplashscreenActivity first = splash(null);
        AlertDialog dialog = updateDialog(null);
        assertEquals("Mise à jour disponible", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals("Une nouvelle version de Rouge FM est disponible.", text(dialog, android.R.id.message));
        assertEquals("Mettre à jour", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Plus tard", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("Jamais", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        long before = System.currentTimeMillis();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Choosing later stores the click time in property_last_popup_ts, so it must lie between
        // before and now.
        TestEnv.waitFor("later stored", () -> versionPrefs().getLong("property_last_popup_ts", 0) >= before);
        assertTrue(versionPrefs().getLong("property_last_popup_ts", 0) <= System.currentTimeMillis());
        assertEquals(HomeActivity.class.getName(), screen(next(first)));

        // the app sets no reminder delay, so the next start asks again; "never" ends that
        SplashscreenActivity second = splash(null);
        AlertDialog again = updateDialog(dialog);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Choosing never stores -1 in the same key.
        TestEnv.waitFor("never stored", () -> versionPrefs().getLong("property_last_popup_ts", 0) == -1);
        assertEquals(HomeActivity.class.getName(), screen(next(second)));

        SplashscreenActivity third = splash(null);
        assertEquals(HomeActivity.class.getName(), screen(next(third)));
        // The latest dialog is still the second start's, so the third start opened none.
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aMandatoryUpdateOnlyOffersTheUpdateAndTheSplashNeverLeaves() {
        // A lower installed code gets the mandatory form, which hides the neutral and negative
        // buttons.
        installedVersionCode(20180100);
        SplashscreenActivity splash = splash(null);
        AlertDialog dialog = updateDialog(null);
        assertEquals("Mise à jour obligatoire", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // timer, configuration and the ad (no fill) all report, but startApp never comes
        String liveCat = app().getString(R.string.preference_live_radio_cat);
        TestEnv.waitFor("api/init stored", () -> prefs().contains(liveCat));
        // Five seconds on the fake clock plus real time for late answers would be enough to leave,
        // yet nothing is started and the dialog stays up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        settle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theSplashWaitsForBothItsTwoSecondsAndTheConfiguration() {
        lastInterstitialShown(0);
        SplashscreenActivity splash = splash(null);
        String liveCat = app().getString(R.string.preference_live_radio_cat);
        // Both the configuration and the version check have finished here, so only the two-second
        // timer remains.
        TestEnv.waitFor("configuration and version check", () -> prefs().contains(liveCat)
                && versionPrefs().contains("property_current_app_version"));
        settle();
        // At 1.9 s nothing has started; next then adds 2 s more, passing the mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), screen(next(splash)));
    }

    @Test
    public void theInterstitialShowsOnlyInsideItsDatesAndDurationAndNotWhenSentAsAnArray() {
        // the API's clock in June 2019 sends that month's interstitial, long over on the device
        servers.streaming.setClock(Clock.fixed(Instant.parse("2019-06-15T12:00:00Z"), ZoneId.systemDefault()));
        // A served interstitial outside its dates on the device leaves the splash going home.
        assertEquals(HomeActivity.class.getName(), screen(next(splash(null))));
        // none running: the API sends "interstitial": []
        servers.streaming.setClock(Clock.fixed(Instant.parse("2018-01-01T12:00:00Z"), ZoneId.systemDefault()));
        assertEquals(HomeActivity.class.getName(), screen(next(splash(null))));

        // the running one (duration 10 minutes) after 5, then 11 minutes
        servers.streaming.setClock(Clock.systemDefaultZone());
        lastInterstitialShown(5 * 60_000);
        // Five minutes ago is inside the duration, so the splash skips it and goes home; at eleven
        // minutes the duration has passed and it is shown.
        assertEquals(HomeActivity.class.getName(), screen(next(splash(null))));
        lastInterstitialShown(11 * 60_000);
        Intent next = next(splash(null));
        assertEquals(InterstitialActivity.class.getName(), screen(next));
        // The interstitial travels as a Serializable extra, carrying its redirect from the server
        // data.
        InitResponse.Interstitial shown = (InitResponse.Interstitial) next.getSerializableExtra(InterstitialActivity.INTERSTITIAL_OBJ);
        assertEquals("rouge://jeux", shown.getUrlRedirect());
    }

    @Test
    public void aDeepLinkGoesOnAsUrlRedirectThroughTheInterstitialAndItsCloseAndStraightToHome() {
        Uri link = Uri.parse("rouge://replays_tv");
        // This test stores no last-interstitial time, so the first start shows the interstitial
        // and passes the deep link along.
        Intent toInterstitial = next(splash(link));
        assertEquals(InterstitialActivity.class.getName(), screen(toInterstitial));
        assertEquals("rouge://replays_tv", toInterstitial.getStringExtra("url_redirect"));

        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class, toInterstitial).setup().get();
        // Closing hands the link on to home and finishes the interstitial.
        interstitial.findViewById(R.id.interstitial_close).performClick();
        Intent home = nextActivity();
        assertEquals(HomeActivity.class.getName(), screen(home));
        assertEquals("rouge://replays_tv", home.getStringExtra(HomeActivity.URL_REDIRECT));
        assertTrue(interstitial.isFinishing());

        // just shown: the next start goes straight home, still with the link
        Intent direct = next(splash(link));
        assertEquals(HomeActivity.class.getName(), screen(direct));
        assertEquals("rouge://replays_tv", direct.getStringExtra(HomeActivity.URL_REDIRECT));
    }
}
