/*
 * Checks that the analytics wrapper forwards events and screen views to the Firebase Analytics
 * client only once it is initialised, by reading the client's own log lines. The test raises the
 * log level, grants network permissions, resets the client's static state and initialises the
 * wrapper's shared instance. It then sends from a separate, never-initialised instance and from
 * the shared one. The assertions wait for the shared instance's lines to appear, check which
 * parameter types survived, and finally check that none of the early calls was logged.
 */
package com.dalsanex.rougefm.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.dalsanex.rougefm.TestEnv;
import com.dalsanex.rougefm.TestScreens;
import com.google.android.gms.measurement.internal.zzfj;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/** Screen and event logging against the real Firebase Analytics client, read from its verbose log (tag "FA"). */
@RunWith(RobolectricTestRunner.class)
public class FManagerTest {

    @BeforeClass
    public static void startServers() {
        TestEnv.servers();
    }

    /**
     * Polls through TestEnv.waitFor until some "FA" line starts with the prefix, then returns the
     * first such line in full, so callers can assert on its parameters.
     */
    private static String logged(String start) {
        TestEnv.waitFor(start, () -> ShadowLog.getLogsForTag("FA").stream().anyMatch(l -> l.msg.startsWith(start)));
        return ShadowLog.getLogsForTag("FA").stream().filter(l -> l.msg.startsWith(start)).findFirst().get().msg;
    }

    /** Events keep String, Boolean, Long, Int and Double parameters; screen views keep name and class; nothing before init. */
    @Test
    public void eventsAndScreenViewsReachAnalyticsOnlyAfterInit() {
        // Makes Log.isLoggable answer true for verbose on "FA", so that lines the client writes
        // only at that level are recorded.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        shadowOf(TestScreens.app()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The client is a process-wide singleton: a fresh one for this test's Application.
        TestEnv.reset(FirebaseAnalytics.class, "zzabt");
        TestEnv.reset(zzfj.class, "zzoa");
        // Init comes after both resets, so the shared instance binds to this test's Application.
        FManager.Companion.getInstance().init(TestScreens.app());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // A new instance, not the shared one, and never initialised: its calls are the ones that
        // must not reach the client.
        FManager early = new FManager();
        early.sendEvent("early_event", null);
        early.sendView(activity, "early_screen", "Early");

        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", "Rouge Hits");
        params.put("live", true);
        params.put("count", 3L);
        params.put("rank", 2);
        params.put("ratio", 0.5);
        // The float and list values are in the map too, but the assertions below expect them to be
        // dropped from the event.
        params.put("volume", 0.2f);
        params.put("tags", Arrays.asList("a", "b"));
        FManager.Companion.getInstance().sendEvent("webradios_clic", params);
        FManager.Companion.getInstance().sendView(activity, "webradios_detail", "WebRadioActivity");

        String event = logged("Logging event (FE): webradios_clic,");
        assertTrue(event, event.contains("name=Rouge Hits") && event.contains("count=3") && event.contains("rank=2")
                && event.contains("ratio=0.5") && event.contains("live="));
        assertTrue(event, !event.contains("volume") && !event.contains("tags"));
        assertEquals("Setting current screen to name, class: webradios_detail, WebRadioActivity",
                logged("Setting current screen to name, class: webradios_detail"));
        // Runs after the later lines were seen, so the early calls had at least as much time to be
        // logged.
        assertTrue(ShadowLog.getLogsForTag("FA").stream().noneMatch(l -> l.msg.contains("early_")));
    }
}
