/*
 * Tests cover the web radio and web TV tabs and the detail screens they open. Grid taps are
 * checked through the started intent's class and extras; WebRadioActivity is then opened with
 * open() to see it show the radio and send play to RougeFMService, read back through lastService.
 * The play button test seeds playback state with post() first, so the screen opens on a stream
 * that is already playing. Web TV taps fetch the channel first, then open PlayerActivity or
 * WebviewActivity, or nothing when the reply has no stream.
 */
package com.dalsanex.rougefm.fragment.web;

import static com.dalsanex.rougefm.TestScreens.app;
import static com.dalsanex.rougefm.TestScreens.home;
import static com.dalsanex.rougefm.TestScreens.lastService;
import static com.dalsanex.rougefm.TestScreens.nextActivity;
import static com.dalsanex.rougefm.TestScreens.noServiceAction;
import static com.dalsanex.rougefm.TestScreens.open;
import static com.dalsanex.rougefm.TestScreens.post;
import static com.dalsanex.rougefm.TestScreens.prefs;
import static com.dalsanex.rougefm.TestScreens.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.TestEnv;
import com.dalsanex.rougefm.TestScreens;
import com.dalsanex.rougefm.activity.PlayerActivity;
import com.dalsanex.rougefm.activity.WebRadioActivity;
import com.dalsanex.rougefm.activity.WebTvActivity;
import com.dalsanex.rougefm.activity.WebviewActivity;
import com.dalsanex.rougefm.service.HasPermissionEvent;
import com.dalsanex.rougefm.service.RougeFMService;
import com.dalsanex.rougefm.ws.response.AudioWithInformations;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebTabTest extends TestScreens {
    /**
     * Stream URL of the radio with id 2; it is both the URL expected in the play request and the
     * one marked as playing in the button test.
     */
    private static final String HITS = "https://radio-stream.example/rougehits.mp3";

    /** A web radio of the grid opens its screen, which shows that radio and starts playing it. */
    @Test
    public void webRadioTapOpensItsScreenWhichLoadsAndPlaysIt() {
        Activity home = home("rouge://webradios");
        row(home, R.id.rv_web_radio, 1); // Rouge Hits (id 2), Rouge Rock (id 3)
        row(home, R.id.rv_web_radio, 0).performClick();

        Intent next = nextActivity();
        assertEquals(WebRadioActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check instead of reading as 0.
        assertEquals(2, next.getIntExtra(WebRadiosFragment.INT_SELECTED_RADIO, -1));

        // open() starts the captured intent, so the radio screen gets exactly the extras the grid
        // set.
        Activity radio = open(next);
        TextView artist = row(radio, R.id.rv_live, 0).findViewById(R.id.rv_radio_live_cell_header_artist);
        assertEquals("Les Voisins", artist.getText().toString());
        Intent play = lastService();
        assertEquals(RougeFMService.ACTION_PLAY, play.getAction());
        // The service receives the whole audio as a Serializable extra under AUDIO_OBJ, which
        // carries the stream URL and radio id.
        AudioWithInformations audio = (AudioWithInformations) play.getSerializableExtra(RougeFMService.AUDIO_OBJ);
        assertEquals(HITS, audio.getAudioUrl());
        assertEquals(Integer.valueOf(2), audio.getRadioId());

        // the location answer reaches this radio's screen too; only the live category looks it up
        prefs().edit().putBoolean(app().getString(R.string.preference_gps), true).commit();
        // The preference and the granted permission are set first, so the event arrives with
        // location turned on and allowed.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        EventBus.getDefault().post(new HasPermissionEvent(true));
    }

    /** Auto-play leaves a radio that already plays alone; the play button follows PlayerEvent. */
    @Test
    public void radioPlayButtonFollowsPlayerEventAndAutoPlayDoesNotRestart() {
        // HITS is marked as playing before the screen opens, so its auto-play finds the radio
        // already running.
        post(true, HITS);
        Activity radio = open(new Intent(app(), WebRadioActivity.class).putExtra(WebRadiosFragment.INT_SELECTED_RADIO, 2));
        ToggleButton button = row(radio, R.id.rv_live, 0).findViewById(R.id.rv_radio_live_cell_header_playButton);
        assertTrue(button.isChecked());
        // Auto-play sends no service action when the same stream already plays, which avoids
        // restarting it.
        assertTrue(noServiceAction());

        // A click on a checked button asks the service to pause.
        button.performClick();
        assertEquals(RougeFMService.ACTION_PAUSE, lastService().getAction());

        // Once a different stream plays, this radio's button must read unchecked; the button is
        // looked up again because the row may be rebound after the event.
        post(true, "https://radio-stream.example/rougerock.mp3");
        button = row(radio, R.id.rv_live, 0).findViewById(R.id.rv_radio_live_cell_header_playButton);
        assertFalse(button.isChecked());
        button.performClick();
        assertEquals(RougeFMService.ACTION_PLAY, lastService().getAction());
    }

    /** A web TV of the grid is fetched, then opened in the player or, for an iframe, the web view; WebTvActivity shows one web TV's list. */
    @Test
    public void webTvTapOpensPlayerOrWebviewAndWebTvScreenShowsItsList() {
        Activity home = home("rouge://webtv");
        row(home, R.id.rv_web_tv, 1);
        row(home, R.id.rv_web_tv, 0).performClick();
        Intent player = nextActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // These extras use the PlayerActivity constants, the keys the player reads.
        assertEquals("https://tv-stream.example/sessions/playlist.m3u8", player.getStringExtra(PlayerActivity.VIDEO_URL));
        assertEquals("Rouge TV Live Sessions", player.getStringExtra(PlayerActivity.VIDEO_TITLE));

        row(home, R.id.rv_web_tv, 1).performClick();
        Intent web = nextActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://vod.infomaniak.com/iframe.php?url=rougefm_clips/live.mp4", web.getStringExtra(WebviewActivity.WEBVIEW_URL));

        // a channel whose reply names no stream opens nothing
        int asked = servers.streaming.requests("api/tv/13").size();
        row(home, R.id.rv_web_tv, 2).performClick();
        // Seeing the request only proves it was sent; the 500 ms wait after it gives the reply
        // time to be handled before checking that nothing started.
        TestEnv.waitFor("api/tv/13", () -> servers.streaming.requests("api/tv/13").size() > asked);
        long until = System.currentTimeMillis() + 500;
        TestEnv.waitFor("the reply", () -> System.currentTimeMillis() > until);
        assertNull(shadowOf(app()).peekNextStartedActivity());

        // WebTvActivity is opened directly on id 11 with the extra key the grid uses.
        Activity tv = open(new Intent(app(), WebTvActivity.class).putExtra(WebTVFragment.INT_SELECTED_TV, 11));
        // For a web TV the programme title is shown in the header's song view.
        TextView title = row(tv, R.id.rv_live, 0).findViewById(R.id.rv_radio_live_cell_header_song);
        assertEquals("Session acoustique", title.getText().toString());
    }
}
