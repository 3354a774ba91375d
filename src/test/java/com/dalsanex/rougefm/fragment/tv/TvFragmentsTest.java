package com.dalsanex.rougefm.fragment.tv;

import static com.dalsanex.rougefm.TestScreens.app;
import static com.dalsanex.rougefm.TestScreens.controller;
import static com.dalsanex.rougefm.TestScreens.home;
import static com.dalsanex.rougefm.TestScreens.nextActivity;
import static com.dalsanex.rougefm.TestScreens.prefs;
import static com.dalsanex.rougefm.TestScreens.rowWith;
import static com.dalsanex.rougefm.TestScreens.storeInit;
import static com.dalsanex.rougefm.TestScreens.texts;
import static com.dalsanex.rougefm.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.TestScreens;
import com.dalsanex.rougefm.activity.HomeActivity;
import com.dalsanex.rougefm.activity.PlayerActivity;
import com.dalsanex.rougefm.activity.WebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class TvFragmentsTest extends TestScreens {

    /**
     * The list order runs header first, then the "previously" label, then the older programme;
     * checking only the first five texts leaves later rows free.
     */
    @Test
    public void liveTvShowsTheCurrentProgrammeAndHistoryAndPlaysTheStream() {
        storeInit(1, 10, 30);
        HomeActivity home = home("rouge://rouge_tv_live");
        View list = home.findViewById(R.id.rv_live);
        // Polling for the last expected row makes sure the whole list is bound before the order is
        // compared.
        waitFor("programmes", () -> texts(list).contains("Le Morning"));
        // newest programme in the header, the earlier one below; the future one is not sent
        assertEquals(Arrays.asList("Le Top", "Top 20", home.getString(R.string.live_previously), "Morning Rouge", "Le Morning"),
                texts(list).subList(0, 5));

        // The play button sits in the header row, so it plays the channel's stream, not a history
        // entry.
        home.findViewById(R.id.rv_radio_live_cell_header_playButton).performClick();
        Intent player = nextActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://tv-stream.example/rougetv/playlist.m3u8", player.getStringExtra("URL_TO_PLAY"));
        assertEquals("Rouge TV", player.getStringExtra("VIDEO_TITLE"));
    }

    /** The live list reloads on its rate only while shown: a pause stops the reloads, a resume starts them again. */
    @Test
    public void liveTvReloadsOnlyWhileTheScreenIsResumed() {
        storeInit(1, 10, 30);
        // The rate is written before home() opens the screen so the list starts with it; the
        // three-second wait below is named three periods, so one period here is a second.
        prefs().edit().putInt(app().getString(R.string.preference_tv_refresh_rate), 1).commit();
        HomeActivity home = home("rouge://rouge_tv_live");
        // The open itself already queried api/tv/10, so reloads are counted from this baseline;
        // the 10 is the id passed to storeInit.
        int start = servers.streaming.requests("api/tv/10").size();
        // Two more requests prove the reload repeats rather than firing once.
        waitFor("periodic reloads", () -> servers.streaming.requests("api/tv/10").size() >= start + 2);

        controller(home).pause();
        int paused = servers.streaming.requests("api/tv/10").size();
        long until = System.currentTimeMillis() + 3000;
        waitFor("three periods", () -> System.currentTimeMillis() > until);
        // One extra request is allowed because a reload already under way at pause can still land;
        // with paused = 5, a count of 6 passes and 7 fails.
        assertTrue(servers.streaming.requests("api/tv/10").size() <= paused + 1);

        controller(home).resume();
        // The count must go past the paused + 1 allowance, so only reloads made after resume
        // satisfy it.
        waitFor("reloads again", () -> servers.streaming.requests("api/tv/10").size() > paused + 1);
    }

    @Test
    public void anIframeStreamOpensTheWebViewAndAnUnknownChannelShowsTheEmptyText() {
        // Channel 12 has an iframe stream and no history, unlike channel 10 in the other tests.
        storeInit(1, 12, 30);
        HomeActivity clips = home("rouge://rouge_tv_live");
        View list = clips.findViewById(R.id.rv_live);
        // no history: the channel itself is the current programme
        waitFor("channel header", () -> texts(list).contains("Rouge Clips"));
        clips.findViewById(R.id.rv_radio_live_cell_header_playButton).performClick();
        Intent web = nextActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // An iframe URL routes the same button to WebviewActivity with webview_url instead of the
        // player extras.
        assertEquals("https://vod.infomaniak.com/iframe.php?url=rougefm_clips/live.mp4", web.getStringExtra("webview_url"));

        // No data is served for id 99, so the second home screen has nothing to list.
        storeInit(1, 99, 30);
        HomeActivity unknown = home("rouge://rouge_tv_live");
        // The empty view belongs to the fragment in fragment_container, not to the activity
        // layout, so it is found from the fragment's own view.
        View page = unknown.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        TextView empty = page.findViewById(R.id.empty);
        // The text starts hidden and is shown only after the load ends, hence the wait on
        // visibility.
        waitFor("empty text", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(unknown.getString(R.string.emptyText_tv), empty.getText().toString());
    }

    @Test
    public void replaysAreGroupedUnderTheirShowsInOrderAndAVideoOpensThePlayer() {
        storeInit(1, 10, 30);
        HomeActivity home = home("rouge://replays_tv");
        ViewGroup list = home.findViewById(R.id.rv_tv_replays);
        waitFor("replays", () -> texts(list).contains("Top 20 du 27 avril"));
        // Each show title is followed by its own replays in date order, "2 mai" before "3 mai",
        // and the shows stay grouped.
        assertEquals(Arrays.asList("Morning Rouge", "Morning du 2 mai", "Morning du 3 mai", "Le Top", "Top 20 du 27 avril"),
                texts(list));

        // rowWith finds the row holding that replay title; the click goes to its videos container,
        // the view that opens the player.
        rowWith(list, "Top 20 du 27 avril").findViewById(R.id.rv_tv_replays_cell_videos_container).performClick();
        Intent player = nextActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("https://tv-stream.example/replay/top20-20240427.mp4", player.getStringExtra("URL_TO_PLAY"));
        assertEquals("Top 20 du 27 avril", player.getStringExtra("VIDEO_TITLE"));
    }
}
