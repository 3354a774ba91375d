/*
 * Tests the Version update check against a local version server. The check sends the installed
 * build code, and the stored answer then decides a level and whether to show a popup.
 * installedBuild sets that code in the shadow package manager; refresh runs a check and waits for
 * its result; the "Version" shared preferences hold the last popup time, with -1 meaning the user
 * chose never. The callback appends to calls, so each test asserts the exact order of check
 * results and popup closings.
 */
package com.dalsanex.version.configuration;

import static com.dalsanex.hcnxbase.SdkTestSupport.app;
import static com.dalsanex.hcnxbase.SdkTestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalsanex.hcnxbase.SdkTestSupport;
import com.dalsanex.rougefm.TestEnv;
import com.dalsanex.version.callbacks.AsyncCheckVersionCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class VersionTest extends SdkTestSupport {

    /**
     * Milliseconds in a minute, used for the time stamps below.
     */
    private static final long MINUTE = 60_000L;

    private Version version;
    private Activity activity;
    /** What the callback got: a Boolean per check, "closed" per popup closed. */
    private final List<Object> calls = new ArrayList<>();
    /**
     * Every check adds its Boolean result and every closed popup adds "closed", so calls records
     * them in order.
     */
    private final AsyncCheckVersionCallback callback = new AsyncCheckVersionCallback() {
        @Override
        public boolean onCheckVersionFinished(boolean shouldShowUpdate) {
            calls.add(shouldShowUpdate);
            return false;
        }

        @Override
        public void onDefaultPopupClosed() {
            calls.add("closed");
        }
    };

    @Before
    public void setUp() {
        version = Version.getInstance(app());
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Both the int and the long version code are set, so either read returns the same build.
     */
    private static void installedBuild(int versionCode) {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.versionCode = versionCode;
        info.setLongVersionCode(versionCode);
    }

    /**
     * Runs a check and returns whether it succeeded, after waiting for the check_version answer.
     */
    private boolean refresh() {
        AtomicReference<Boolean> success = new AtomicReference<>();
        version.refreshStatus(app(), success::set);
        return await("check_version", success);
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("Version", Context.MODE_PRIVATE);
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the click handler's queued work before the test reads the preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void availableUpdatePromptsWithTheServersTextsAndRemembersLaterAndNever() {
        installedBuild(20180250);
        // Requests made before this test are skipped by indexing from this count.
        int checks = servers.version.requests("check_version").size();
        version.onStartAsync(activity, callback);
        TestEnv.waitFor("check_version answer", () -> !calls.isEmpty());
        assertEquals(List.of(true), calls);
        // The installed build goes out as X-App-Build on the request made by this open.
        assertEquals("20180250", servers.version.requests("check_version").get(checks).header("X-App-Build"));

        AlertDialog dialog = shownDialog();
        assertEquals("Mise à jour disponible", text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals("Une nouvelle version de Rouge FM est disponible.", text(dialog, android.R.id.message));
        assertEquals("Mettre à jour", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Jamais", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        click(dialog, DialogInterface.BUTTON_NEUTRAL);   // "Plus tard"
        assertEquals("closed", calls.get(1));
        // "Later" stores the current time as the last popup time; the check allows a minute of
        // drift.
        assertTrue(Math.abs(System.currentTimeMillis() - prefs().getLong("property_last_popup_ts", 0)) < MINUTE);

        // next open: decided without the network (reminder 0: shown again); "never" this time
        version.onStartAsync(activity, callback);
        // Still checks + 1 requests: the second open reused the stored answer.
        assertEquals(checks + 1, servers.version.requests("check_version").size());
        assertEquals(true, calls.get(2));
        AlertDialog again = shownDialog();
        click(again, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("closed", calls.get(3));
        // "Never" stores -1 in place of a time stamp.
        assertEquals(-1L, prefs().getLong("property_last_popup_ts", 0));
        version.onStartAsync(activity, callback);
        assertEquals(false, calls.get(4));
        // The third open reports false and shows no new dialog, so the latest dialog is still the
        // one closed before.
        assertSame(again, ShadowDialog.getLatestDialog());
    }

    @Test
    public void reminderAndNeverRulesDecideAnAvailableUpdateAndAFailedCheckKeepsTheStatus() {
        installedBuild(20180250);
        assertTrue(refresh());
        // With the wrong secret the next check fails, yet the level stored by the first check
        // stays.
        version.configure(app(), "rougefm-api-key", "not-the-hmac-secret", 60, 0);
        assertFalse(refresh());
        assertEquals(Version.Level.AVAILABLE_UPDATE, version.getUpdateLevel(app()));

        long now = System.currentTimeMillis();
        // With the 60 given to configure, a popup 30 minutes ago is too recent and one 61 minutes
        // ago is old enough.
        version.setLastPopupTimeStamp(app(), now - 30 * MINUTE);
        assertFalse(version.shouldShowUpdate(app()));
        version.setLastPopupTimeStamp(app(), now - 61 * MINUTE);
        assertTrue(version.shouldShowUpdate(app()));
        version.setLastPopupTimeStamp(app(), -1L);
        // -1 (never) blocks the prompt for an available update.
        assertFalse(version.shouldShowUpdate(app()));

        version.configure(app(), "rougefm-api-key", "rougefm-hmac-secret", 0, 0);
        // With 0, never still holds at -1, while a popup shown just now allows the prompt at once.
        assertFalse(version.shouldShowUpdate(app()));
        version.setLastPopupTimeStamp(app(), now);
        assertTrue(version.shouldShowUpdate(app()));
    }

    @Test
    public void mandatoryUpdateAlwaysPromptsWithUpdateOnlyAndAnUpgradedAppIsUpToDate() {
        // This build is older than the one the server treats as mandatory.
        installedBuild(20180100);
        assertTrue(refresh());
        assertEquals(Version.Level.MANDATORY_UPDATE, version.getUpdateLevel(app()));
        // Never is ignored for a mandatory update.
        version.setLastPopupTimeStamp(app(), -1L);
        assertTrue(version.shouldShowUpdate(app()));

        version.createDialog(activity, callback);
        AlertDialog dialog = shownDialog();
        assertEquals("Mise à jour obligatoire", text(dialog, androidx.appcompat.R.id.alertTitle));
        // A mandatory popup hides "later" and "never", leaving only update.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // onStop dismisses the popup that belongs to the activity.
        version.onStop(activity);
        assertFalse(dialog.isShowing());

        // the app was upgraded to the newest build: the stale level is dropped at configure
        installedBuild(20180251);
        version.configure(app(), "rougefm-api-key", "rougefm-hmac-secret", 0, 0);
        assertFalse(version.shouldShowUpdate(app()));
        version.createDialog(activity, callback);
        // Only one "closed" is recorded in the whole test: once the app is up to date,
        // createDialog shows no popup, as the check below confirms.
        assertEquals(List.of("closed"), calls);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
