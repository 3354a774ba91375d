/*
 * Plays a radio stream or a podcast through one MediaPlayer. It is driven by ACTION_PLAY,
 * ACTION_PAUSE and ACTION_STOP intents sent from the notification or other components, and by
 * audio focus changes. Each state change ends in play, pause or stop, which post a sticky
 * PlayerEvent on the default EventBus, and usually in showServiceNotif, which rebuilds the media
 * notification. The count of bound clients decides whether that notification runs the service in
 * the foreground or is removed. For radio, a Timer polls the API for the current track and
 * refreshes the notification text and cover, while player, isPrepared and mCurrentAudio are shared
 * by the intent handler, the focus listener and the player callbacks.
 */
package com.dalsanex.rougefm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.activity.HomeActivity;
import com.dalsanex.rougefm.ws.ApiManager;
import com.dalsanex.rougefm.ws.response.AudioWithInformations;
import com.dalsanex.rougefm.ws.response.RadioHistory;
import com.dalsanex.rougefm.ws.response.RadioResponse;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RougeFMService  extends Service {

    /**
     * Extra key under which ACTION_PLAY expects a Serializable AudioWithInformations; when it is
     * absent, play resumes mCurrentAudio.
     */
    public static final String AUDIO_OBJ = "audio_obj";
    public static final String ACTION_PLAY = "com.dalsanex.rougefm.service.RougeFMService.play";
    public static final String ACTION_STOP = "com.dalsanex.rougefm.service.RougeFMService.stop";
    public static final String ACTION_PAUSE = "com.dalsanex.rougefm.service.RougeFMService.pause";
    public static final String ACTION_ADD_TRACKS = "com.dalsanex.rougefm.service.RougeFMService.add_tracks";
    public static final String ACTION_PREVIOUS = "com.dalsanex.rougefm.service.RougeFMService.previous";
    public static final String ACTION_NEXT = "com.dalsanex.rougefm.service.RougeFMService.next";
    public static final String ACTION_JUMP_TO_POS = "com.dalsanex.rougefm.service.RougeFMService.jum_to_pos";
    public static final String BOOLEAN_ISPLAYING = "boolean_isPlaying";
    /**
     * Shared by the intent handler, the focus listener and the timer callback; most paths that
     * release it also set it to null, and users test for null before calling it.
     */
    private MediaPlayer player;
    /**
     * True once onPrepared has fired for the current data source; cleared when the player is
     * released or given a new source, so play chooses between start() and a fresh prepareAsync.
     */
    private boolean isPrepared = false;
    // NotificationManager
    private NotificationManager mNotificationManager;
    // Notification
    private Handler handler;
    /**
     * Delayed notification rebuild posted by showServiceNotif; it is removed before a new one is
     * posted, and removed again when a cover bitmap arrives.
     */
    private Runnable mRunnable;
    /**
     * Last built notification, handed to startForeground while the service is unbound and playing.
     */
    private Notification notif;
    /**
     * Replaced only when ACTION_PLAY carries an audio with a different URL; the radio poll
     * overwrites its title, subtitle and cover in place.
     */
    private AudioWithInformations mCurrentAudio;
    private Timer mTimer;
    /**
     * Polling period in milliseconds, used both as the first delay and as the repeat interval of
     * the radio Timer.
     */
    private Integer mRadioRefreshRate;
    private SharedPreferences sharedPref;
    /**
     * Checked on focus gain: while true, playback is not resumed. play, pause and stop all reset
     * it to false.
     */
    private boolean pausedByService = false;
    /**
     * Records that a podcast was actually playing when focus was lost, so focus gain resumes it,
     * while a podcast the user had already paused stays paused.
     */
    private boolean isAPodcastRunning = false;
    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener afChangeListener;

    /**
     * Null until the first call to play, pause or stop; bound clients read it through
     * getCurrentPlayerEvent to sync with the current state.
     */
    private PlayerEvent currentPlayerEvent = null;

    private MusicBinder mBinder = new MusicBinder();

    @Override
    public void onLowMemory() {

    }

    /**
     * Number of bound clients, raised in onBind and onRebind and lowered in onUnbind; setNotif
     * puts the service in the foreground only while it is zero or below and audio is playing.
     */
    int binded = 0;
    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        binded++;
        showServiceNotif();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        binded--;
        showServiceNotif();
        // Returning true makes the system call onRebind for later binds, so each bind still raises
        // the count that this method lowers.
        return true;
    }
    @Override
    public IBinder onBind(Intent intent) {
        binded++;
        // The notification is rebuilt on each bind change because its foreground or removed state
        // depends on the count.
        showServiceNotif();
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The preference holds seconds and is multiplied by 1000; for example, a stored 15 gives
        // 15000 ms.
        mRadioRefreshRate = getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE).getInt(getString(R.string.preference_radio_refresh_rate), 0) * 1000;
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels are required from Android 8; the importance is lowered to low
        // before the channel is registered, so low is what the system records.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("playerRougeFM", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableVibration(false);
            mChannel.enableLights(false);
            mChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Add the channel
            mNotificationManager.createNotificationChannel(mChannel);
        }
        // With no player yet, this shows the generic notification without a cover, and since
        // nothing is playing, the service is not put in the foreground.
        showServiceNotif();


        mAudioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // A podcast is paused so it can resume at the same position, while a radio stream is
        // stopped and released, so that a later play prepares the stream anew; ducking lowers the
        // volume to 20%.
        afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                try {

                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        pausedByService = true;
                        if (mCurrentAudio.getType() == AudioWithInformations.AudioType.PODCAST) {
                            if (player != null) {
                                // Si on est entre podcast et radio on va stocker
                                // l'état
                                if (player.isPlaying())
                                    isAPodcastRunning = true;
                                // player.pause() keeps the position; pause() then posts the state
                                // event, which now reads isPlaying as false.
                                player.pause();
                                pause();
                                showServiceNotif();
                            }
                        } else {
                            if (player != null) {
                                try {
                                    // stop() throws IllegalStateException in states such as idle
                                    // or error, so the failure is ignored and the release below
                                    // still runs.
                                    player.stop();
                                } catch (Exception e) {

                                }
                                pause();
                                showServiceNotif();
                                player.release();
                                player = null;
                                isPrepared = false;
                            }
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        pausedByService = true;
                        if (mCurrentAudio.getType() == AudioWithInformations.AudioType.PODCAST) {
                            if (player != null) {
                                if (player.isPlaying())
                                    isAPodcastRunning = true;
                                player.pause();
                                pause();
                                showServiceNotif();
                            }
                        } else {
                            if (player != null) {
                                try {
                                    player.stop();
                                    pause();
                                    showServiceNotif();
                                    player.release();
                                    player = null;
                                    isPrepared = false;
                                } catch (Exception e) {

                                }
                            }
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                        // Ducking only applies to a prepared player that is playing, since
                        // setVolume on other states is not needed.
                        if (player != null && isPrepared) {
                            if (player.isPlaying())
                                player.setVolume(0.2f, 0.2f);
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        if (player != null && isPrepared) {
                            if (player.isPlaying())
                                player.setVolume(1.0f, 1.0f);
                        }
                        // After a focus loss that left pausedByService set, gain does nothing and
                        // the user has to press play again.
                        if (pausedByService) {
                        } else {
                            // A podcast that was not playing at loss stays paused; radio and
                            // interrupted podcasts are resumed or rebuilt below.
                            if (mCurrentAudio.getType() == AudioWithInformations.AudioType.PODCAST && !isAPodcastRunning) {

                            } else {
                                isAPodcastRunning = false;
                                boolean newPlayer = false;
                                // Recreates the player released by a radio focus loss, with the
                                // same prepared and error listeners that ACTION_PLAY installs.
                                if (player == null) {
                                    player = new MediaPlayer();
                                    newPlayer = true;
                                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mediaPlayer) {
                                            isPrepared = true;
                                            player.start();
                                            play(false);
                                            showServiceNotif();
                                        }
                                    });
                                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                                        @Override
                                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                            // reset() returns the player to the idle state;
                                            // returning false lets MediaPlayer also call the
                                            // completion listener if one is set.
                                            mediaPlayer.reset();
                                            pause();
                                            showServiceNotif();
                                            return false;
                                        }
                                    });
                                }
                                player.setVolume(1.0f, 1.0f);
                                if (mCurrentAudio == null) {
                                    stop();
                                } else {
                                    // A prepared player only needs start(); an unprepared one is
                                    // prepared asynchronously and started in onPrepared.
                                    if (isPrepared) {
                                        player.start();
                                        play(false);
                                        showServiceNotif();
                                    } else {
                                        // A reused but unprepared player already has a source and
                                        // may still be preparing, so only a freshly created one
                                        // gets setDataSource and prepareAsync.
                                        if (newPlayer) {
                                            try {
                                                player.setDataSource(mCurrentAudio.getAudioUrl());
                                                player.prepareAsync();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception e)
                {
                    // Any failure drops the player so that the next play builds a new one.
                    try {
                        if (player != null) {
                            player.release();
                            player = null;
                        }
                    }catch (Exception e2)
                    {
                    }
                }
            }
        };
    }



    @Override
    public void onDestroy() {

        // Releases the player, stops the radio poll and gives up audio focus so the listener no
        // longer fires after the service is gone.
        if (player != null) {
            player.stop();
            player.release();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        mAudioManager.abandonAudioFocus(afChangeListener);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system restarts a START_STICKY service with a null intent; in that case there is
        // nothing to do, and the service is not asked to restart again.
        if (intent == null)
            return START_NOT_STICKY;
        String action = intent.getAction();
        // Actions other than the three handled here fall through and just return START_STICKY.
        switch (action){
            case ACTION_STOP:
                {
                    // For a radio, a podcast, or when there is no current audio, the player is
                    // released and isPrepared is cleared, so the next ACTION_PLAY builds and
                    // prepares a fresh player.
                    if (player != null) {
                        player.stop();
                        player.release();
                        player = null;
                    }
                    isPrepared = false;
                    stop();
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer.purge();
                    }
                    // Abandoning focus stops focus callbacks from restarting playback, and
                    // stopForeground(true) removes the notification.
                    mAudioManager.abandonAudioFocus(afChangeListener);
                    stopForeground(true);
                }
                break;
            case ACTION_PLAY:
                // Focus is requested on every play; if it is refused, the intent is ignored and
                // nothing starts.
                if (mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    AudioWithInformations newAudio = null;
                    if (intent.getExtras() != null)
                        newAudio = (AudioWithInformations) intent.getExtras().getSerializable(AUDIO_OBJ);
                    boolean newPlayer = false;
                    if (player == null) {
                        player = new MediaPlayer();
                        newPlayer = true;
                        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                isPrepared = true;
                                player.start();
                                play(false);
                                showServiceNotif();
                            }
                        });
                        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                mediaPlayer.reset();
                                pause();
                                showServiceNotif();
                                return false;
                            }
                        });
                    }

                    // Three cases follow: no new audio (resume the current one), the same URL as
                    // the current one (resume), or a different URL (switch streams).
                    if (newAudio == null) {
                        if (mCurrentAudio == null) {
                            stop();
                        } else {
                            if (isPrepared) {
                                player.start();
                                play(false);
                                showServiceNotif();
                            } else {
                                if (newPlayer) {
                                    try {
                                        player.setDataSource(mCurrentAudio.getAudioUrl());
                                        // play(true) posts a loading event before preparing;
                                        // onPrepared later posts play(false) once playback has
                                        // started.
                                        play(true);
                                        player.prepareAsync();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } else {
                        // Audio is matched by URL, so picking the stream already loaded resumes it
                        // rather than restarting from the beginning.
                        if (mCurrentAudio != null && mCurrentAudio.getAudioUrl().equals(newAudio.getAudioUrl())) {
                            if (isPrepared) {
                                player.start();
                                play(false);
                                showServiceNotif();
                            } else {
                                if (newPlayer) {
                                    try {
                                        player.setDataSource(mCurrentAudio.getAudioUrl());
                                        play(true);
                                        player.prepareAsync();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            try {
                                // reset() returns the player to idle so setDataSource is allowed
                                // on a reused player; mCurrentAudio changes only after
                                // setDataSource succeeds.
                                player.reset();
                                player.setDataSource(newAudio.getAudioUrl());
                                mCurrentAudio = newAudio;
                                isPrepared = false;
                                play(true);
                                player.prepareAsync();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // When a podcast ends, the player is paused and a not-playing event and
                    // notification are published.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            player.pause();
                            pause();
                            showServiceNotif();
                        }
                    });
                    // Replaces the error listener set when the player was created. Only this
                    // what/extra pair tears the player down; any other error is absorbed, and
                    // returning true keeps the completion listener from firing.
                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == -1005) {
                                if (player != null) {
                                    // The player is in its error state, where stop() throws.
                                    try {
                                        player.stop();
                                    } catch (Exception e) {

                                    }
                                    pause();
                                    showServiceNotif();
                                    player.release();
                                    player = null;
                                    isPrepared = false;
                                }
                            }
                            return true;
                        }
                    });
                    // Podcast titles do not change, so any radio poll left from a previous stream
                    // is cancelled.
                    if (mCurrentAudio != null && mCurrentAudio.getType() == AudioWithInformations.AudioType.PODCAST) {
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer.purge();
                        }
                    }
                }
                break;
            case ACTION_PAUSE:
                // A podcast is only paused, keeping the player and its position for a later
                // resume.
                if (mCurrentAudio != null &&mCurrentAudio.getType() == AudioWithInformations.AudioType.PODCAST) {

                    // A network error may have released the player.
                    if (player != null)
                        player.pause();
                    pause();
                    showServiceNotif();
                } else {
                    // A radio stream is stopped and released, so the next ACTION_PLAY creates a
                    // new player and prepares the live URL again; pause() runs before release so
                    // it reads the stopped player.
                    if (player != null) {

                        player.stop();
                        pause();
                        player.release();
                        player = null;
                    }
                    showServiceNotif();
                    isPrepared = false;
                }
                break;
        }
        // Asks the system to restart the service if it is killed; the restart arrives as the null
        // intent handled at the top.
        return START_STICKY;
    }

    /**
     * With no player, shows the generic notification. Otherwise it builds one at once, with a
     * cover load if one applies, schedules a rebuild without a cover one second later as a
     * fallback that a finished cover load cancels, and restarts the radio poll.
     */
    public void showServiceNotif() {
        if (player == null) {
            setDataNotif(false, null, true);

        } else {
            // Created lazily, bound to the looper of the thread that first reaches this line.
            if (handler == null)
                handler = new Handler();
            if (mRunnable != null) {
                handler.removeCallbacks(mRunnable);
            }
            mRunnable = new Runnable() {
                @Override
                public void run() {

                    if (player != null) {
                        boolean isPlaying = false;
                        // isPlaying() throws in some states, such as after reset on error, so the
                        // notification then shows the not-playing controls.
                        try {
                            isPlaying = player.isPlaying();
                        } catch (Exception e) {

                        }
                        setDataNotif(isPlaying, mCurrentAudio, true);
                    }
                }
            };
            boolean isPlaying = false;
            try {
                isPlaying = player.isPlaying();
            } catch (Exception e) {

            }

            handler.postDelayed(mRunnable, 1000);
            setDataNotif(isPlaying, mCurrentAudio, false);

            // Each call restarts the poll, so the first metadata refresh comes one full period
            // after the latest state change.
            timerMethod();
        }
    }
    /**
     * Completes a builder from setDataNotif with the tap, cancel and play/pause actions, then
     * decides between foreground, background and removal based on the bind count and play state.
     */
    private void setNotif(Bitmap bitmap, NotificationCompat.Builder builder, AudioWithInformations newAudioObject, boolean isPlaying) {
        Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
        // Tapping the notification opens HomeActivity; FLAG_UPDATE_CURRENT reuses the existing
        // PendingIntent with request code 1.
        PendingIntent pendingHomeIntent = PendingIntent.getActivity(
                getApplicationContext(), 1, homeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingHomeIntent);

        if (newAudioObject != null) {
            String songTitle = newAudioObject.getTitle();
            builder.setContentTitle(songTitle);
            String contentText = newAudioObject.getSubtitle();

            builder.setContentText(contentText);
            androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
            // The compact view shows action 0, the single play or pause action added below.
            mediaStyle.setShowActionsInCompactView(0);

            // For breaking action, set the same pendingIntent with your notification's cancel button.
            mediaStyle.setShowCancelButton(true);
            Intent cancelIntent = new Intent(getApplicationContext(), RougeFMService.class);
            cancelIntent.setAction(ACTION_STOP);
            // The cancel, pause and play PendingIntents all use request code 0 but differ by
            // action, so they do not replace each other.
            PendingIntent pendingCancelIntent = PendingIntent.getService(getApplicationContext(), 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mediaStyle.setCancelButtonIntent(pendingCancelIntent);

            builder.setStyle(mediaStyle);


            // The button reflects the state: while playing it sends ACTION_PAUSE, otherwise
            // ACTION_PLAY.
            if (isPlaying) {
                Intent pauseIntent = new Intent(getApplicationContext(), RougeFMService.class);
                pauseIntent.setAction(ACTION_PAUSE);
                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_media_pause, "Pause", pendingIntent));
            } else {
                Intent playIntent = new Intent(getApplicationContext(), RougeFMService.class);
                playIntent.setAction(ACTION_PLAY);
                PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_media_play, "Lecture", pendingIntent));
            }


        }

        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setLargeIcon(bitmap);

        notif = builder.build();
        Log.d("BINDVALUE", "" + binded);
        // Unbound and playing: run in the foreground with id 1. Unbound and idle: leave the
        // foreground and remove the notification. Bound: remove it in either case.
        if (binded <= 0) {
            if (!isPlaying) {

                stopForeground(true);
            } else {
                startForeground(1, notif);
            }
        } else {
            stopForeground(true);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getApplicationContext());
            notificationManager.cancel(1);
        }
    }
    /**
     * Builds the base notification and then either loads the cover through Glide, finishing in
     * onResourceReady, or uses the bundled drawable right away. noCover forces the bundled
     * drawable.
     */
    public void setDataNotif(boolean isPLaying, final AudioWithInformations newAudioObject, boolean noCover) {
       final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "playerRougeFM");

        Intent intent = new Intent(getApplicationContext(), RougeFMService.class);
        intent.setAction(ACTION_STOP);
        // Swiping the notification away sends ACTION_STOP, which releases the player.
        PendingIntent pendingDeleteIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle("Lecteur Audio RougeFM");
        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setDeleteIntent(pendingDeleteIntent);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);


        // Only radio audio with a cover URL loads a remote image; podcasts and noCover calls use
        // the local icon.
        if (newAudioObject != null && newAudioObject.getCover() != null && !noCover && newAudioObject.getType() != AudioWithInformations.AudioType.PODCAST)
        {
            Glide.with(RougeFMService.this)
                    .asBitmap()
                    .load(newAudioObject.getCover())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Cancels the pending one-second rebuild, so it does not replace the
                            // cover with the default icon.
                            handler.removeCallbacks(mRunnable);
                            setNotif(resource, builder,newAudioObject,isPLaying);
                        }
                    });
        }else
        {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.rougefmlive);
            setNotif(icon,builder,newAudioObject,isPLaying);
        }
    }

    /**
     * Cancels any running poll and, for radio only, starts a Timer that first fires after
     * mRadioRefreshRate and then repeats at that interval; for example, 15000 gives polls at 15 s,
     * 30 s and so on.
     */
    void timerMethod() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }

        if (mCurrentAudio.getType() == AudioWithInformations.AudioType.RADIO) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The Timer runs on its own thread; enqueue performs the request
                    // asynchronously and reports back through the callback.
                    ApiManager.getInstance().getRougeFMService().getRadio(mCurrentAudio.getRadioId()).enqueue(new Callback<RadioResponse>() {
                        @Override
                        public void onResponse(Call<RadioResponse> call, Response<RadioResponse> response) {

                            if (response.isSuccessful()) {
                                if (response.body().getRadioHistory() != null) {
                                    // Only the first history entry is used: its artist becomes the
                                    // title and its song title the subtitle.
                                    if (response.body().getRadioHistory().size() >= 1) {
                                        // A null player means playback was stopped, so the
                                        // metadata is not applied.
                                        if (player != null) {
                                            mCurrentAudio.setTitle(response.body().getRadioHistory().get(0).getArtist());
                                            mCurrentAudio.setSubtitle(response.body().getRadioHistory().get(0).getTitle());
                                            mCurrentAudio.setCover(response.body().getRadioHistory().get(0).getUrlCover());
                                            boolean isPlaying = false;
                                            try {
                                                isPlaying = player.isPlaying();
                                            } catch (Exception e) {

                                            }
                                            // noCover is false here so the newly fetched cover is
                                            // loaded.
                                            setDataNotif(isPlaying, mCurrentAudio, false);
                                        }
                                    }
                                }
                            }

                        }

                        @Override
                        public void onFailure(Call<RadioResponse> call, Throwable t) {
                        }
                    });
                }
            }, mRadioRefreshRate, mRadioRefreshRate);
        }
    }

    /**
     * Posts a playing event with the loading flag; as a sticky event, it is also delivered to
     * subscribers that register later.
     */
    private void play(boolean isLoading) {
        pausedByService = false;
        currentPlayerEvent = new PlayerEvent(true,mCurrentAudio.getAudioUrl(),isLoading);
        EventBus.getDefault().postSticky(currentPlayerEvent);
    }

    /**
     * Reads the real player state instead of forcing false; after player.pause() or stop() it
     * reads false, and if isPlaying() throws, the event reports not playing.
     */
    private void pause() {
        pausedByService = false;
        boolean isPlaying = false;
        if(player != null)
        {
            try {
                isPlaying = player.isPlaying();
            }catch (IllegalStateException e)
            {
            }
        }
        currentPlayerEvent = new PlayerEvent(isPlaying,mCurrentAudio.getAudioUrl());
        EventBus.getDefault().postSticky(currentPlayerEvent);
    }

    /**
     * Posts a not-playing event with no URL, telling subscribers that no audio is loaded.
     */
    private void stop() {
        pausedByService = false;
        currentPlayerEvent = new PlayerEvent(false,null);
        EventBus.getDefault().postSticky(currentPlayerEvent);
    }



    public PlayerEvent getCurrentPlayerEvent() {
        return currentPlayerEvent;
    }

    /**
     * Local binder that hands bound clients in the same process a direct reference to this
     * service.
     */
    public class MusicBinder extends Binder {

        public RougeFMService getService() {
            return RougeFMService.this;
        }
    }
}
