/*
 * Opens the podcasts page of the radio tab from its deep link, taps a programme and opens the
 * podcasts screen started for it, then checks its rows and empty state. The programme reaches that
 * screen through ArgsSingleton rather than the intent, which openProgramme asserts before opening
 * it. The first test plays a podcast from its row, then posts loading and playing states to drive
 * the row's loader and toggle. The second fixes the streaming server's clock before all podcast
 * dates so that the programme has none, then posts a playing state.
 */
package com.dalsanex.rougefm.fragment.radio;

import static com.dalsanex.rougefm.TestScreens.home;
import static com.dalsanex.rougefm.TestScreens.lastService;
import static com.dalsanex.rougefm.TestScreens.nextActivity;
import static com.dalsanex.rougefm.TestScreens.open;
import static com.dalsanex.rougefm.TestScreens.post;
import static com.dalsanex.rougefm.TestScreens.rowWith;
import static com.dalsanex.rougefm.TestScreens.storeInit;
import static com.dalsanex.rougefm.TestScreens.texts;
import static com.dalsanex.rougefm.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.dalsanex.rougefm.ArgsSingleton;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.TestScreens;
import com.dalsanex.rougefm.activity.HomeActivity;
import com.dalsanex.rougefm.activity.PodcastsActivity;
import com.dalsanex.rougefm.service.PlayerEvent;
import com.dalsanex.rougefm.service.RougeFMService;
import com.dalsanex.rougefm.ws.response.AudioWithInformations;
import com.dalsanex.rougefm.ws.response.PodcastsResponse;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class RadioPodcastsFragmentTest extends TestScreens {
    /**
     * URL that the podcast row must send to the service and that the posted states name.
     */
    private static final String PODCAST = "https://podcast.example/top/2024-04-27.mp3";

    @After
    public void close() {
        // Restores the server clock after every test, because one test fixes it and the server is
        // shared.
        servers.streaming.setClock(Clock.systemDefaultZone());
    }

    /** The podcasts page of the radio tab; a tap on the programme opens its podcasts screen. */
    private static PodcastsActivity openProgramme(String title) {
        storeInit(1, 10, 30);
        HomeActivity home = home("rouge://podcasts_audio");
        ViewGroup list = home.findViewById(R.id.rv_podcasts);
        waitFor("programmes", () -> texts(list).contains(title));
        // Exactly these two programmes, in this order.
        assertEquals(Arrays.asList("Morning Rouge", "Le Top"), texts(list));
        rowWith(list, title).performClick();
        Intent next = nextActivity();
        assertEquals(PodcastsActivity.class.getName(), next.getComponent().getClassName());
        // The object handed over under OBJECT_PROGRAM must be the tapped programme.
        assertEquals(title, ((PodcastsResponse.Program) ArgsSingleton.getInstance().getArgs(RadioPodcastsFragment.OBJECT_PROGRAM)).getTitle());
        // Robolectric only records the started intent, so the test opens the podcasts screen from
        // it.
        PodcastsActivity podcasts = open(next);
        assertEquals(title, ((Toolbar) podcasts.findViewById(R.id.toolbar)).getTitle().toString());
        return podcasts;
    }

    @Test
    public void aProgrammeOpensItsPodcastsWhoseButtonPlaysAndPausesThroughTheService() {
        PodcastsActivity podcasts = openProgramme("Le Top");
        ViewGroup list = podcasts.findViewById(R.id.rv_radio_podcastsDetails);
        waitFor("podcast row", () -> texts(list).contains("Top 20 du 27 avril"));
        // The row shows the programme title, the date and the duration.
        assertTrue(texts(list).containsAll(Arrays.asList("Le Top", "Du 27.04.2024", "58:10")));

        View row = rowWith(list, "Top 20 du 27 avril");
        // A tap on the cell container, not on the toggle, starts playback.
        row.findViewById(R.id.container_cell_podcastsDetails).performClick();
        Intent play = lastService();
        assertEquals(RougeFMService.ACTION_PLAY, play.getAction());
        AudioWithInformations audio = (AudioWithInformations) play.getSerializableExtra(RougeFMService.AUDIO_OBJ);
        assertEquals(PODCAST, audio.getAudioUrl());
        assertEquals(AudioWithInformations.AudioType.PODCAST, audio.getType());

        // the service reports loading, then playing: loader, then a checked button that pauses
        EventBus.getDefault().postSticky(new PlayerEvent(false, PODCAST, true));
        // Loading state posted sticky: the row's loader must show.
        waitFor("loader", () -> rowWith(list, "Top 20 du 27 avril").findViewById(R.id.podcasts_loader).getVisibility() == View.VISIBLE);
        // Playing state, with the loading flag cleared.
        EventBus.getDefault().postSticky(new PlayerEvent(true, PODCAST, false));
        waitFor("playing", () -> ((ToggleButton) rowWith(list, "Top 20 du 27 avril")
                .findViewById(R.id.rv_radio_podcastsDetails_playPauseButton)).isChecked());
        // The toggle is checked, so a tap now sends a pause.
        rowWith(list, "Top 20 du 27 avril").findViewById(R.id.rv_radio_podcastsDetails_playPauseButton).performClick();
        assertEquals(RougeFMService.ACTION_PAUSE, lastService().getAction());
    }

    @Test
    public void aProgrammeWithoutPodcastsShowsTheEmptyTextAndBearsAPlayerEvent() {
        // before every podcast date: the API sends the programmes with no podcasts
        servers.streaming.setClock(Clock.fixed(Instant.parse("2024-01-01T12:00:00Z"), ZoneId.systemDefault()));
        PodcastsActivity podcasts = openProgramme("Morning Rouge");
        // No podcasts for the programme: the empty text is shown.
        assertEquals(View.VISIBLE, podcasts.findViewById(R.id.empty).getVisibility());

        post(true, PODCAST);
        // A playing state for a podcast absent from the list must leave the empty text in place.
        assertEquals(View.VISIBLE, podcasts.findViewById(R.id.empty).getVisibility());
    }
}
