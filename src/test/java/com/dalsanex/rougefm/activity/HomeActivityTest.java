/*
 * Robolectric tests of the home screen, each starting from stored init data and opening
 * HomeActivity through home(...), with or without a redirect URL. Three helpers read state back
 * from the running activity: shown gives the fragment in the container, logo gives the resource id
 * the toolbar header image was built from, and page gives the current ViewPager page inside a
 * parent fragment. Tests drive the screen with clicks and permission answers. They then wait or
 * idle the main looper so queued fragment transactions and callbacks run before asserting.
 */
package com.dalsanex.rougefm.activity;

import static com.dalsanex.rougefm.TestScreens.answerPermission;
import static com.dalsanex.rougefm.TestScreens.app;
import static com.dalsanex.rougefm.TestScreens.home;
import static com.dalsanex.rougefm.TestScreens.prefs;
import static com.dalsanex.rougefm.TestScreens.simulateGps;
import static com.dalsanex.rougefm.TestScreens.storeInit;
import static com.dalsanex.rougefm.TestScreens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.TestScreens;
import com.dalsanex.rougefm.fragment.games.GamesFragment;
import com.dalsanex.rougefm.fragment.more.MoreFragment;
import com.dalsanex.rougefm.fragment.radio.RadioParentFragment;
import com.dalsanex.rougefm.fragment.tv.TvParentFragment;
import com.dalsanex.rougefm.fragment.web.WebParentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends TestScreens {

    /**
     * Looks the fragment up by container id, so it reflects only committed transactions; callers
     * wait or idle before reading it.
     */
    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static int logo(HomeActivity home) {
        // Relies on Robolectric's drawable shadow recording the resource id a drawable was created
        // from, so comparing with R.drawable ids checks which header logo was set.
        return shadowOf(((ImageView) home.findViewById(R.id.toolbar_header)).getDrawable()).getCreatedFromResId();
    }

    private static int page(Fragment parent) {
        // The parent fragment's layout reuses the fragment_container id for its ViewPager;
        // getView() is null until that fragment has a view, which is why callers wait for it.
        return ((ViewPager) parent.getView().findViewById(R.id.fragment_container)).getCurrentItem();
    }

    @Test
    public void eachTabShowsItsFragmentAndLogoAndTheShownTabKeepsItsFragment() {
        storeInit(1, 10, 30);
        HomeActivity home = home(null);
        // The first tab appears asynchronously, so the test waits before capturing the instance it
        // compares against after the tap.
        waitFor("radio tab", () -> shown(home) instanceof RadioParentFragment);
        Fragment radio = shown(home);
        assertEquals(R.drawable.header_logorougefm, logo(home));
        // a tap on the shown tab finds its fragment by tag and keeps it
        home.findViewById(R.id.navigation_radio).performClick();
        // Draining the looper runs whatever the click queued; assertSame then shows no new
        // fragment replaced the old one.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(radio, shown(home));

        // The three arrays are parallel: index i pairs a bottom-navigation item with the fragment
        // class and header logo it must produce, e.g. index 2 pairs navigation_games with
        // GamesFragment and header_logojeux.
        int[] items = {R.id.navigation_tv, R.id.navigation_webradios, R.id.navigation_games, R.id.navigation_others};
        Class<?>[] fragments = {TvParentFragment.class, WebParentFragment.class, GamesFragment.class, MoreFragment.class};
        int[] logos = {R.drawable.header_logorougetv, R.drawable.header_logoweb, R.drawable.header_logojeux, R.drawable.header_logoplus};
        for (int i = 0; i < items.length; i++) {
            // Copied into an effectively final local so the lambda below can capture it.
            Class<?> expected = fragments[i];
            home.findViewById(items[i]).performClick();
            waitFor(expected.getSimpleName(), () -> expected.isInstance(shown(home)));
            assertEquals(expected.getSimpleName(), logos[i], logo(home));
        }

        // Coming back to radio after the other tabs checks that the logo switches back too, not
        // only the fragment.
        home.findViewById(R.id.navigation_radio).performClick();
        waitFor("radio again", () -> shown(home) instanceof RadioParentFragment);
        assertEquals(R.drawable.header_logorougefm, logo(home));
    }

    @Test
    public void urlRedirectPicksTheTabAndPageAndAnUnknownOneTheLiveRadio() {
        storeInit(1, 10, 30);
        // Each home(...) call starts a fresh activity; the wait also requires the fragment's view,
        // because page() reads the ViewPager from it.
        HomeActivity tv = home("rouge://replays_tv");
        waitFor("tv tab", () -> shown(tv) instanceof TvParentFragment && shown(tv).getView() != null);
        assertEquals(R.id.navigation_tv, ((BottomNavigationView) tv.findViewById(R.id.navigation)).getSelectedItemId());
        // The replays redirect selects the TV item and its second page, index 1.
        assertEquals(1, page(shown(tv)));

        HomeActivity podcasts = home("rouge://podcasts_audio");
        waitFor("radio tab", () -> shown(podcasts) instanceof RadioParentFragment && shown(podcasts).getView() != null);
        assertEquals(1, page(shown(podcasts)));

        // A redirect the app does not recognise falls back to the radio tab's first page, index 0.
        HomeActivity unknown = home("rouge://nowhere");
        waitFor("radio tab", () -> shown(unknown) instanceof RadioParentFragment && shown(unknown).getView() != null);
        assertEquals(0, page(shown(unknown)));
    }

    @Test
    public void firstStartAsksForGpsAndAGrantIsStoredAndShowsTheFrequency() {
        storeInit(1, 10, 30);
        // Places the simulated device at a point the frequency assertion below expects to resolve
        // to 105.1 FM.
        simulateGps(46.20, 6.14);

        HomeActivity home = home(null);
        View overlay = home.findViewById(R.id.welcome_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        TextView bar = home.findViewById(R.id.frequence);
        // Before any permission answer the bar is visible and shows the no-permission text.
        waitFor("no-permission text", () -> bar.getVisibility() == View.VISIBLE
                && home.getString(R.string.frequence_bar_permission_not_allowed).contentEquals(bar.getText()));

        // The welcome button both hides the overlay and triggers a single fine-location request.
        home.findViewById(R.id.welcome_popup_button).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);

        // Waits for the region data so the lookup after the grant has regions to match the
        // location against.
        TestScreens.awaitKml();
        // Granting in the shadow as well as answering the callback keeps later permission checks
        // consistent with the answer.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        answerPermission(home, PackageManager.PERMISSION_GRANTED);

        assertTrue(prefs().getBoolean(home.getString(R.string.preference_gps), false));
        waitFor("frequency text", () -> home.getString(R.string.frequence_bar_your_frequence, "105.1 FM").contentEquals(bar.getText()));
    }

    @Test
    public void aRefusalIsStoredAndTheWelcomeOverlayIsNotShownAgain() {
        storeInit(1, 10, 30);
        HomeActivity home = home(null);
        home.findViewById(R.id.welcome_popup_button).performClick();
        answerPermission(home, PackageManager.PERMISSION_DENIED);
        String key = home.getString(R.string.preference_gps);
        // contains() together with a default of true tells a stored false apart from a missing
        // key.
        assertTrue(prefs().contains(key));
        assertFalse(prefs().getBoolean(key, true));

        // A second start reads the stored answer and keeps the welcome overlay hidden.
        HomeActivity again = home(null);
        assertEquals(View.GONE, again.findViewById(R.id.welcome_overlay).getVisibility());
    }
}
