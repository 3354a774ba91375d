/*
 * Tests call RougeFMService.onStartCommand directly on a built service, with ShadowMediaPlayer
 * standing in for real playback. setUp registers media info for the two stream URLs so their
 * players can prepare, collects every MediaPlayer the service creates in players, and sets the
 * radio title refresh to one second. After each command, send advances the main looper so
 * preparation and its callbacks finish. Results are read from the sticky PlayerEvent on EventBus,
 * the shadow's last foreground notification and the shadow player states.
 */
package com.dalsanex.rougefm.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import com.dalsanex.rougefm.TestEnv;
import com.dalsanex.rougefm.TestScreens;
import com.dalsanex.rougefm.ws.response.AudioWithInformations;
import com.dalsanex.rougefm.ws.response.AudioWithInformations.AudioType;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RougeFMServiceTest extends TestScreens {
    private static final String RADIO = "https://radio-stream.example/rougefm.mp3";
    private static final String PODCAST = "https://podcasts.example/show1/episode.mp3";
    /**
     * Filled by the create listener in creation order, so the last item is the player made by the
     * newest play.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private RougeFMService service;

    @Before
    public void setUp() {
        // Written before the service is created, so the service finds it when it starts; the title
        // refresh then runs every second.
        TestScreens.prefs().edit().putInt("preference_radio_refresh_rate", 1).commit();
        // MediaInfo(60_000, 100) gives a 60 s duration and a 100 ms preparation delay, which the
        // 200 ms idle in send covers.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RADIO), new MediaInfo(60_000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PODCAST), new MediaInfo(60_000, 100));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // create() without start: commands reach the service only through send.
        service = Robolectric.buildService(RougeFMService.class).create().get();
    }

    /**
     * With 200 ms of looper time, a 100 ms preparation completes and the service's prepared
     * callback runs before send returns.
     */
    private void send(String action, AudioWithInformations audio) {
        Intent intent = new Intent(TestScreens.app(), RougeFMService.class).setAction(action);
        // A null audio leaves the extra out, so play, pause and stop act on whatever the service
        // holds.
        if (audio != null) intent.putExtra(RougeFMService.AUDIO_OBJ, audio);
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * The sticky copy is the last PlayerEvent posted, read without registering a subscriber.
     */
    private static PlayerEvent event() {
        return EventBus.getDefault().getStickyEvent(PlayerEvent.class);
    }

    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * Reads the action the service put in a notification button or delete intent.
     */
    private static String action(PendingIntent pending) {
        return shadowOf(pending).getSavedIntent().getAction();
    }

    /** Play prepares the stream, tells every screen (bound ones too), shows the media notification, refreshes the titles. */
    @Test
    public void playingRadioPostsEventShowsNotificationAndRefreshesTitles() {
        send(RougeFMService.ACTION_PLAY, new AudioWithInformations(AudioType.RADIO, 1, RADIO, null, "Nora Bleu", "Lac Léman"));
        assertTrue(event().isPlaying());
        assertFalse(event().isLoading());
        assertEquals(RADIO, event().getUrlStreaming());
        assertTrue(players.get(0).isPlaying());

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Nora Bleu", title(notification));
        assertEquals("Lac Léman", notification.extras.getString(Notification.EXTRA_TEXT));
        // While playing, the notification offers a single action, and it is pause.
        assertEquals(1, notification.actions.length);
        assertEquals(RougeFMService.ACTION_PAUSE, action(notification.actions[0].actionIntent));
        // Dismissing the notification sends stop to the service.
        assertEquals(RougeFMService.ACTION_STOP, action(notification.deleteIntent));
        Intent bind = new Intent(TestScreens.app(), RougeFMService.class);
        // A bound screen reaches the service through MusicBinder and reads the same state as the
        // sticky event.
        RougeFMService.MusicBinder binder = (RougeFMService.MusicBinder) service.onBind(bind);
        assertEquals(event(), binder.getService().getCurrentPlayerEvent());
        assertTrue(shadowOf(service).isForegroundStopped()); // while a screen is bound, it shows the state
        service.onUnbind(bind);
        // With no screen bound, the service goes back to the foreground with its notification.
        assertFalse(shadowOf(service).isForegroundStopped());

        // api/radio/1 on the timer (every second here): the newest song becomes the title.
        TestEnv.waitFor("refreshed titles", () -> "The Pylons".equals(title(shadowOf(service).getLastForegroundNotification())));
        assertEquals("Highway Lights", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));

        // Stop ends the foreground and clears the URL, unlike pause.
        send(RougeFMService.ACTION_STOP, null);
        assertTrue(shadowOf(service).isForegroundStopped());
        assertFalse(event().isPlaying());
        assertNull(event().getUrlStreaming());
    }

    /** Pause releases a radio player but only pauses a podcast's; stop releases both. */
    @Test
    public void pauseAndStopPerAudioType() {
        send(RougeFMService.ACTION_PLAY, new AudioWithInformations(AudioType.RADIO, 1, RADIO, null, "a", "b"));
        send(RougeFMService.ACTION_PAUSE, null);
        // END means the radio player was released on pause rather than paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertFalse(event().isPlaying());
        // The URL is kept after pause, so a later play without audio knows what to restart.
        assertEquals(RADIO, event().getUrlStreaming());
        // Stopping here keeps the radio's state out of the podcast half.
        send(RougeFMService.ACTION_STOP, null);

        send(RougeFMService.ACTION_PLAY, new AudioWithInformations(AudioType.PODCAST, null, PODCAST, null, "c", "d"));
        // The podcast gets a new player, the last one created.
        MediaPlayer podcast = players.get(players.size() - 1);
        send(RougeFMService.ACTION_PAUSE, null);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(podcast).getState());
        assertFalse(event().isPlaying());
        // Play without audio resumes the same podcast player: it moves from PAUSED to STARTED with
        // no new player.
        send(RougeFMService.ACTION_PLAY, null);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(podcast).getState());
        assertTrue(event().isPlaying());

        send(RougeFMService.ACTION_STOP, null);
        // Stop releases the podcast player too and clears the URL.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(podcast).getState());
        assertFalse(event().isPlaying());
        assertNull(event().getUrlStreaming());
    }

    /** A network error while a podcast streams releases its player; a pause then still answers, and play starts it again. */
    @Test
    public void aNetworkErrorReleasesThePodcastPlayer() {
        send(RougeFMService.ACTION_PLAY, new AudioWithInformations(AudioType.PODCAST, null, PODCAST, null, "c", "d"));
        MediaPlayer podcast = players.get(players.size() - 1);
        shadowOf(podcast).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1005); // connection lost
        // The error listener's work is queued on the main looper; idling runs it before the state
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(event().isPlaying());

        // After the release, pause still posts a state and keeps the podcast URL.
        send(RougeFMService.ACTION_PAUSE, null);
        assertFalse(event().isPlaying());
        assertEquals(PODCAST, event().getUrlStreaming());
        send(RougeFMService.ACTION_PLAY, null);
        // The released player cannot restart, so play builds a new one, checked by identity
        // against the old one.
        assertNotSame(podcast, players.get(players.size() - 1));
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertTrue(event().isPlaying());
    }
}
