/*
 * Runs the radio tab's live page on a tall screen against the test streaming server, set up
 * through storeInit. The first test waits for the song history and checks its order. It then
 * presses the header's play button and checks the started service intent and its audio. Next it
 * posts a playing state to see the button turn into pause, and counts further history requests to
 * confirm the periodic refresh. The second test covers an unknown category and a station with no
 * history. The third turns on GPS with a fixed location and waits for the frequency bar's
 * no-frequency text.
 */
package com.dalsanex.rougefm.fragment.radio;

import static com.dalsanex.rougefm.TestScreens.app;
import static com.dalsanex.rougefm.TestScreens.home;
import static com.dalsanex.rougefm.TestScreens.lastService;
import static com.dalsanex.rougefm.TestScreens.post;
import static com.dalsanex.rougefm.TestScreens.prefs;
import static com.dalsanex.rougefm.TestScreens.simulateGps;
import static com.dalsanex.rougefm.TestScreens.storeInit;
import static com.dalsanex.rougefm.TestScreens.texts;
import static com.dalsanex.rougefm.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.TestScreens;
import com.dalsanex.rougefm.activity.HomeActivity;
import com.dalsanex.rougefm.service.RougeFMService;
import com.dalsanex.rougefm.ws.response.AudioWithInformations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class RadioLiveFragmentTest extends TestScreens {
    private static final String STREAM = "https://radio-stream.example/rougefm.mp3";

    @Test
    public void liveRadioShowsCurrentAndEarlierSongsAndThePlayButtonDrivesTheService() {
        storeInit(1, 10, 1);
        // Request count for this category before the screen opens; it is the base for the refresh
        // check at the end.
        int before = servers.streaming.requests("api/radio/1").size();
        HomeActivity home = home(null);
        View list = home.findViewById(R.id.rv_live);
        // Waits for an earlier song, not the header, so the history rows have been bound.
        waitFor("history shown", () -> texts(list).contains("Les Voisins"));

        List<String> shown = texts(list);
        // header: newest song; then the earlier ones, newest first; the future one is not sent
        assertEquals(Arrays.asList("The Pylons", "Highway Lights"), shown.subList(0, 2));
        // Newest first: Nora Bleu is more recent than Les Voisins.
        assertTrue(shown.toString(), shown.indexOf("Nora Bleu") < shown.indexOf("Les Voisins"));
        assertFalse(shown.contains("Pas encore"));

        ToggleButton play = home.findViewById(R.id.rv_radio_live_cell_header_playButton);
        play.performClick();
        Intent start = lastService();
        assertEquals(RougeFMService.ACTION_PLAY, start.getAction());
        // The service gets the stream as a serialized audio object whose subtitle is the header's
        // second text.
        AudioWithInformations audio = (AudioWithInformations) start.getSerializableExtra(RougeFMService.AUDIO_OBJ);
        assertEquals(STREAM, audio.getAudioUrl());
        assertEquals(AudioWithInformations.AudioType.RADIO, audio.getType());
        assertEquals("Highway Lights", audio.getSubtitle());

        // the service reports that this stream plays: the button shows it and now pauses
        post(true, STREAM);
        // The button is looked up again, because the header may be rebound when the event arrives.
        waitFor("toggle checked", () -> ((ToggleButton) home.findViewById(R.id.rv_radio_live_cell_header_playButton)).isChecked());
        ((ToggleButton) home.findViewById(R.id.rv_radio_live_cell_header_playButton)).performClick();
        assertEquals(RougeFMService.ACTION_PAUSE, lastService().getAction());

        // refreshed on the rate from prefs (1 s here)
        waitFor("periodic refresh", () -> servers.streaming.requests("api/radio/1").size() >= before + 3);
    }

    @Test
    public void unknownCategoryShowsTheEmptyTextAndAnEmptyHistoryShowsTheStation() {
        // An unknown category: the empty radio text shows and the frequency bar stays hidden.
        storeInit(99, 10, 30);
        HomeActivity home = home(null);
        TextView empty = home.findViewById(R.id.empty);
        waitFor("empty text", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.emptyText_radio), empty.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.frequence).getVisibility());

        // Category 3 has a station but an empty history.
        storeInit(3, 10, 30);
        HomeActivity second = home(null);
        View list = second.findViewById(R.id.rv_live);
        waitFor("station header", () -> texts(list).contains("Rouge Rock"));
        // With no earlier songs, the "previously" header is hidden.
        assertEquals(View.GONE, second.findViewById(R.id.rv_radio_live_cell_header_previously).getVisibility());
    }

    @Test
    public void withGpsAllowedALocationOutsideEveryRegionSaysNoFrequency() {
        storeInit(1, 10, 30);
        // The GPS preference is on and the permission granted before the screen opens, so it can
        // look up the location at start.
        prefs().edit().putBoolean(app().getString(R.string.preference_gps), true).commit();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A fixed location outside every region in the frequency map data.
        simulateGps(47.37, 8.54);
        String expected = app().getString(R.string.frequence_bar_no_frequence_available);
        // Waits for that region data before opening the screen, so the lookup has regions to test
        // against.
        TestScreens.awaitKml();

        HomeActivity home = home(null);
        TextView bar = home.findViewById(R.id.frequence);
        waitFor("no-frequency text", () -> bar.getVisibility() == View.VISIBLE && expected.contentEquals(bar.getText()));
    }
}
