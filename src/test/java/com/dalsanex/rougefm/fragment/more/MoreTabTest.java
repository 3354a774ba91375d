/*
 * Opens the home screen on its fifth bottom tab and works its controls. The first test turns on
 * GPS and grants the location request, switches notifications off, and taps the frequency map and
 * contact entries. It checks the stored preference, the push state and the started intents. The
 * second test refuses the location request and checks that the switch and preference go back to
 * off, then opens a new home screen on the frequency deep link. setUp resets the Hello instance
 * and stores the contact address and the hn_id that the mail body must contain.
 */
package com.dalsanex.rougefm.fragment.more;

import static com.dalsanex.rougefm.TestScreens.answerPermission;
import static com.dalsanex.rougefm.TestScreens.app;
import static com.dalsanex.rougefm.TestScreens.home;
import static com.dalsanex.rougefm.TestScreens.installHandler;
import static com.dalsanex.rougefm.TestScreens.nextActivity;
import static com.dalsanex.rougefm.TestScreens.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import androidx.appcompat.widget.SwitchCompat;

import com.dalsanex.hello.configuration.Hello;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.TestEnv;
import com.dalsanex.rougefm.TestScreens;
import com.dalsanex.rougefm.activity.MapsActivity;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import push.sdk.core.PushManager;

@RunWith(RobolectricTestRunner.class)
public class MoreTabTest extends TestScreens {

    @Before
    public void setUp() {
        TestEnv.reset(Hello.class, "instance");
        prefs().edit().putString("preference_email", "contact@rougefm.example").commit();
        app().getSharedPreferences("HCNXBase", 0).edit().putString("hn_id", "HNID-7").commit();
    }

    private static Activity moreTab() {
        Activity home = home(null);
        ((BottomNavigationViewEx) home.findViewById(R.id.navigation)).setCurrentItem(4);
        // Lets the tab switch's queued main-thread work run before any views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static void answerGps(Activity home, int result) {
        // Checks that the pending permission request asked only for fine location, answering it
        // with the given result.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, answerPermission(home, result));
    }

    /** GPS and notification switches, the frequency map and the contact mail. */
    @Test
    public void moreTabSwitchesMapAndContact() {
        Activity home = moreTab();
        SwitchCompat gps = home.findViewById(R.id.more_switch_gps);
        gps.performClick();
        answerGps(home, PackageManager.PERMISSION_GRANTED);
        // Granting stores true; the false default makes a missing key fail.
        assertTrue(prefs().getBoolean("preference_gps", false));

        SwitchCompat notifications = home.findViewById(R.id.more_switch_notification);
        // Notifications start on, and one tap must disable push in PushManager.
        assertTrue(notifications.isChecked());
        notifications.performClick();
        assertFalse(PushManager.getInstance().getApi().isPushEnabled());

        home.findViewById(R.id.more_layout_frequences).performClick();
        assertEquals(MapsActivity.class.getName(), nextActivity().getComponent().getClassName());

        // A mailto SENDTO handler is installed first, so a mail app is present when the contact
        // entry is tapped.
        installHandler(Intent.ACTION_SENDTO, "mailto");
        home.findViewById(R.id.more_layout_contact).performClick();
        Intent mail = nextActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@rougefm.example", mail.getDataString());
        assertArrayEquals(new String[] {"contact@rougefm.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(home.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the contact string formatted with a number, the OS release, the stored hn_id
        // and the device model, in that order.
        assertEquals(home.getString(R.string.contact, 20180251, Build.VERSION.RELEASE, "HNID-7", Build.MODEL),
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A refused GPS permission turns the switch back off and stores false; the map redirect opens the map. */
    @Test
    public void refusedGpsTurnsSwitchOffAndRedirectOpensMap() {
        Activity home = moreTab();
        SwitchCompat gps = home.findViewById(R.id.more_switch_gps);
        gps.performClick();
        answerGps(home, PackageManager.PERMISSION_DENIED);
        assertFalse(gps.isChecked());
        // The default is true here, so only a stored false passes.
        assertFalse(prefs().getBoolean("preference_gps", true));

        // Called between the first home screen and the second one, which comes from the frequency
        // deep link.
        TestScreens.clean();
        home("rouge://radio_frequences");
        // The deep link alone opens the map activity, with no tap needed.
        assertEquals(MapsActivity.class.getName(), nextActivity().getComponent().getClassName());
    }
}
