/*
 * Drives the toolbar menu of a web TV screen through Robolectric and checks what each item hands
 * on. One test posts playing, paused and URL-less player states and reads the play and pause
 * items' visibility after each state. It then triggers the visible item and checks the action of
 * the last service intent. The other stores a WhatsApp number in the shared preferences and
 * triggers the WhatsApp item twice, once with no WhatsApp package present and once after
 * installing one in the shadow package manager, and compares the two started intents.
 */
package com.dalsanex.rougefm.activity;

import static com.dalsanex.rougefm.TestScreens.app;
import static com.dalsanex.rougefm.TestScreens.lastService;
import static com.dalsanex.rougefm.TestScreens.nextActivity;
import static com.dalsanex.rougefm.TestScreens.open;
import static com.dalsanex.rougefm.TestScreens.post;
import static com.dalsanex.rougefm.TestScreens.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.TestScreens;
import com.dalsanex.rougefm.fragment.web.WebTVFragment;
import com.dalsanex.rougefm.service.RougeFMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The toolbar menu, on a BaseActivity screen (a web TV). */
@RunWith(RobolectricTestRunner.class)
public class ToolbarMenuTest extends TestScreens {
    /**
     * Stream URL sent with the playing and paused states; the last step posts null instead, and
     * then both items must hide.
     */
    private static final String URL = "https://radio-stream.example/rougefm.mp3";

    private static Activity screen() {
        // Each call builds a new web TV activity with the selected-TV extra set; the tests read
        // the menu of its toolbar.
        return open(new Intent(app(), WebTvActivity.class).putExtra(WebTVFragment.INT_SELECTED_TV, 11));
    }

    private static Menu menu(Activity activity) {
        // Runs pending main-thread work first, so menu changes queued after a posted event are
        // applied before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Asserts both items' visibility and returns the menu, so a test can trigger an item in the
     * same statement.
     */
    private static Menu assertItems(Activity activity, boolean play, boolean pause) {
        Menu menu = menu(activity);
        assertEquals(play, menu.findItem(R.id.toolbar_play).isVisible());
        assertEquals(pause, menu.findItem(R.id.toolbar_pause).isVisible());
        return menu;
    }

    /** The play or pause item follows the last PlayerEvent, and either one toggles playback. */
    @Test
    public void playPauseItemFollowsPlayerEventAndTogglesPlayback() {
        Activity activity = screen();
        // No state has been posted yet in this test, so neither item shows.
        assertItems(activity, false, false);

        post(true, URL);
        // Playing state: only pause is shown, and triggering it must send a pause action to the
        // service.
        assertItems(activity, false, true).performIdentifierAction(R.id.toolbar_pause, 0);
        assertEquals(RougeFMService.ACTION_PAUSE, lastService().getAction());

        post(false, URL);
        assertItems(activity, true, false).performIdentifierAction(R.id.toolbar_play, 0);
        assertEquals(RougeFMService.ACTION_PLAY, lastService().getAction());

        // Paused with no stream URL: neither item is offered.
        post(false, null);
        assertItems(activity, false, false);
    }

    /** WhatsApp opens the app on the stored number when installed, else the web link. */
    @Test
    public void whatsAppItemOpensAppOrWebLink() {
        prefs().edit().putString("preference_whatsapp_number", "+41 79 000 00 00").commit();
        Activity activity = screen();
        menu(activity).performIdentifierAction(R.id.toolbar_whatsapp, 0);
        Intent web = nextActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Without the WhatsApp package the item falls back to the web link, which keeps the stored
        // number as typed, plus sign and spaces included.
        assertEquals("https://api.whatsapp.com/send?phone=+41 79 000 00 00&text=Bonjour", web.getDataString());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package with this name is what switches the item to the app branch on the
        // next press, on the same screen.
        shadowOf(app().getPackageManager()).installPackage(whatsApp);
        menu(activity).performIdentifierAction(R.id.toolbar_whatsapp, 0);
        Intent app = nextActivity();
        assertEquals("com.whatsapp", app.getComponent().getPackageName());
        assertEquals("com.whatsapp.Conversation", app.getComponent().getClassName());
        // The jid uses the number's digits alone: the plus sign and spaces are dropped, which
        // leaves eleven digits before the suffix.
        assertEquals("41790000000@s.whatsapp.net", app.getStringExtra("jid"));
    }
}
