/*
 * Lists a station's play history fetched by station id, and starts or pauses that station through
 * RougeFMService when an entry is tapped. refresh fills the adapter from the API response and adds
 * one made-up entry when the history is empty. On the live category it also shows a frequency bar,
 * filled from the device's last known location. A sticky PlayerEvent, received over EventBus
 * between onStart and onStop, tells the adapter which stream is playing. It also decides whether
 * autoPlay starts playback on the first successful load.
 */
package com.dalsanex.rougefm.fragment.radio;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.adapter.RadioLiveAdapter;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.fragment.LiveFragment;
import com.dalsanex.rougefm.interfaces.OnRadioLiveListener;
import com.dalsanex.rougefm.service.HasPermissionEvent;
import com.dalsanex.rougefm.service.PlayerEvent;
import com.dalsanex.rougefm.service.RougeFMService;
import com.dalsanex.rougefm.utils.Utils;
import com.dalsanex.rougefm.ws.ApiManager;
import com.dalsanex.rougefm.ws.response.Audio;
import com.dalsanex.rougefm.ws.response.AudioWithInformations;
import com.dalsanex.rougefm.ws.response.RadioHistory;
import com.dalsanex.rougefm.ws.response.RadioResponse;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RadioLiveFragment extends LiveFragment implements OnRadioLiveListener {

    /**
     * Station title from the last successful refresh. onRadioClick sends it as the webradio name,
     * and refresh uses it as the artist of a made-up entry.
     */
    private String mCurrentRadio;
    private RadioLiveAdapter mRadioAdapter;
    /**
     * Live category id read from preferences, -1 when unset. Comparing it with id decides every
     * live-only branch in this fragment.
     */
    private Integer mLiveRadioCat;
    /**
     * Starts from the argument and is cleared once the first load with items has dealt with
     * auto-play.
     */
    private Boolean autoPlay;
    private TextView frequenceBar;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Last sticky player state. It is null until EventBus delivers one, and then toggle in refresh
     * treats it as not playing.
     */
    private PlayerEvent mCurrentPlayerEvent = null;

    public RadioLiveFragment() {
    }

    /**
     * autoPlay asks for the station to start playing once its first history arrives.
     */
    public static RadioLiveFragment newInstance(final int id, final boolean autoPlay) {
        RadioLiveFragment fragment = new RadioLiveFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putBoolean("autoPlay", autoPlay);
        fragment.setArguments(args);
        return fragment;
    }

    private void initializeLocationClient() {
        mFusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(mContext);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences sharedPref = view.getContext().getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);
        mLiveRadioCat = sharedPref.getInt(getString(R.string.preference_live_radio_cat), -1);

        // The preference is stored in seconds and converted to milliseconds, so the default 30
        // becomes 30000.
        mRefreshRate = sharedPref.getInt(getString(R.string.preference_radio_refresh_rate), 30) * 1000;
        // The arguments are always present when built through newInstance, which always sets them.
        autoPlay = getArguments().getBoolean("autoPlay");

        frequenceBar = view.findViewById(R.id.frequence);

        // Only the live radio category gets a location client; tryToLocateUserAndFindFrequence
        // reads it.
        if (id.equals(mLiveRadioCat)) {
            initializeLocationClient();
        }

        // The adapter starts empty until refresh replaces its data, and this fragment receives row
        // taps as the OnRadioLiveListener.
        mRadioAdapter = new RadioLiveAdapter(mContext, new ArrayList<RadioHistory>(), null, this);
        recyclerView.setAdapter(mRadioAdapter);
    }

    @Override
    public void refresh() {
        // The call is asynchronous. Both callbacks first stop the swipe spinner, whether the
        // request succeeded or failed.
        ApiManager.getInstance().getRougeFMService().getRadio(id).enqueue(new retrofit2.Callback<RadioResponse>() {
            @Override
            public void onResponse(retrofit2.Call<RadioResponse> call, Response<RadioResponse> response) {
                swipeRefreshLayout.setRefreshing(false);
                // An unsuccessful response or a body with no history list goes to the else branch,
                // which keeps any list already shown.
                if (response.isSuccessful() && response.body().getRadioHistory() != null) {
                    mCurrentRadio = response.body().getTitle();

                    List<RadioHistory> lHistory = response.body().getRadioHistory();

                    // Copies the history, so the made-up entry below goes into this fragment's
                    // list and not the response's own list.
                    ArrayList<RadioHistory> tHistory = new ArrayList<>(lHistory);

                    final RadioResponse.Radio radio = response.body().getRadio();

                    // An empty history becomes one entry built from the station itself: its cover,
                    // its stream, the station title as artist and the current time. This keeps
                    // something to tap, and tHistory.get(0) below always has an item.
                    if (tHistory.isEmpty()) {
                        RadioHistory current = new RadioHistory();

                        current.setUrlCover(radio.getUrlCover());
                        current.setAudioUrl(radio.getAudioUrl());
                        current.setArtist(mCurrentRadio);
                        current.setDatetime(Calendar.getInstance().getTime());

                        tHistory.add(current);

                    }

                    mRadioAdapter.setData(tHistory, radio);


                    if (mRadioAdapter.getItemCount() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        frequenceBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(R.string.emptyText_radio);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);

                        if (id.equals(mLiveRadioCat)) {
                            // Lets rows scroll into the bottom padding, which keeps room for the
                            // frequency bar. getResources needs an attached fragment, hence the
                            // activity check.
                            recyclerView.setClipToPadding(false);
                            if (getActivity() != null) {
                                recyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.frequence_padding));
                            }

                            frequenceBar.setVisibility(View.VISIBLE);

                            // The bar is filled again on each successful load of the live
                            // category.
                            tryToLocateUserAndFindFrequence();
                        }


                        if (autoPlay) {

                            // Depending on what's stored in player event (sticky), we choose if the player should be toggled or not
                            final boolean toggle = mCurrentPlayerEvent == null ? false : mCurrentPlayerEvent.isPlaying() && mCurrentPlayerEvent.getUrlStreaming().contentEquals(response.body().getRadio().getAudioUrl());

                            // Example: if the sticky event says playing with this station's exact
                            // stream URL, toggle is true and nothing starts. If another URL plays,
                            // playback is paused, or no event came yet, toggle is false and the
                            // first history entry is played.
                            if (!toggle) {
                                // Start playing the radio unless it is already playing
                                onRadioClick(radio, toggle, tHistory.get(0));
                            }

                            // Cleared after the first load with items, so later refreshes of this
                            // view do not start playback again.
                            autoPlay = false;
                        }

                        emptyView.setVisibility(View.GONE);
                    }

                } else {

                    // Data from an earlier load stays on screen; the empty text appears only if
                    // nothing was ever loaded.
                    if (mRadioAdapter.getItemCount() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        frequenceBar.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(R.string.emptyText_radio);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<RadioResponse> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                t.printStackTrace();
                // Same rule on a network failure: an existing list stays visible and only an empty
                // adapter shows the empty text.
                if (mRadioAdapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    frequenceBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.emptyText_radio);
                }
            }
        });
    }

    @Override
    public void moveToTop() {
        super.moveToTop();
        // The event is sent after the base class has scrolled the list.
        FManager.Companion.getInstance().sendEvent("segment_radio_live_top", null);
    }

    @Override
    public void onRadioClick(final Audio audio, final Boolean is_playing, final RadioHistory current) {
        // Nothing happens while detached, since the service intent needs the activity.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            if (id.equals(mLiveRadioCat)) {
                HashMap<String, String> param = new HashMap<>();
                // "etat" names the state the tap leads to: tapping a playing entry pauses it, so
                // "off" is sent.
                param.put("etat", (is_playing ? "off" : "on"));
                FManager.Companion.getInstance().sendEvent("rouge_live_bouton_lecture", param);
            } else {
                HashMap<String, String> param = new HashMap<>();
                param.put("etat", (is_playing ? "off" : "on"));
                param.put("name", mCurrentRadio);
                FManager.Companion.getInstance().sendEvent("webradio_bouton_lecture", param);
            }

            // Pass current audio and radio history infos to the audio service
            AudioWithInformations audioInfo = new AudioWithInformations(AudioWithInformations.AudioType.RADIO, id, audio.getAudioUrl(), current.getUrlCover(), current.getArtist(), current.getTitle());
            // The stream URL comes from the Audio argument, while cover, artist and title come
            // from the history entry, so a made-up entry shows the station's cover and title.
            Intent audioService = new Intent(activity, RougeFMService.class);
            // The action string picks pause or play inside the service, which receives the audio
            // details under "audio_obj".
            audioService.setAction(is_playing ? "com.dalsanex.rougefm.service.RougeFMService.pause" : "com.dalsanex.rougefm.service.RougeFMService.play");
            audioService.putExtra("audio_obj", audioInfo);
            mContext.startService(audioService);
        }
    }


    /**
     * Because it is sticky, the last posted PlayerEvent arrives as soon as onStart registers, not
     * only on the next change. It runs on the main thread so it can update the adapter's views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlayerEvent(PlayerEvent event) {
        mCurrentPlayerEvent = event;
        ((RadioLiveAdapter) recyclerView.getAdapter()).isPlaying(event.isPlaying(), event.getUrlStreaming());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so player and permission events are not
        // received while the fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only a granted permission triggers the lookup, and only on the live category, which has the
     * bar and the location client; a refusal leaves the bar unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void HasPermissionEvent(HasPermissionEvent event) {
        if (event.getPermission() && id.equals(mLiveRadioCat)) {
            tryToLocateUserAndFindFrequence();
        }
    }

    /**
     * The lint warning is suppressed because the permission check below is mixed with a preference
     * check that lint cannot follow.
     */
    @SuppressLint("MissingPermission")
    public void tryToLocateUserAndFindFrequence() {

        SharedPreferences sharedPref = mContext.getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);

        // getString and the resources used below need an attached fragment, so a detached call
        // does nothing.
        if (this.isAdded()) {
            // && binds tighter than ||, so the not-allowed text shows when both fine and coarse
            // location are denied, or when the GPS preference is off. Example: fine denied, coarse
            // granted, preference on, so the lookup runs.
            if (
                    (ContextCompat.checkSelfPermission(mContext,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED)
                            &&
                            (ContextCompat.checkSelfPermission(mContext,
                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                                    != PackageManager.PERMISSION_GRANTED)
                            || !sharedPref.getBoolean(getString(R.string.preference_gps), false)) {

                frequenceBar.setText(R.string.frequence_bar_permission_not_allowed);

            } else {

                if (getActivity() != null) {
                    // The success listener is tied to the activity, and the Tasks API removes it
                    // when that activity stops.
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(getActivity(), new com.google.android.gms.tasks.OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {

                                // A null location leaves the bar text as it was. returnFrequence
                                // returns either the no-frequency text, compared here as a marker,
                                // or a frequency put into the your-frequence template, and it is
                                // called twice with the same coordinates.
                                if (
                                        Utils.getInstance().returnFrequence(mContext,
                                                location.getLatitude(), location.getLongitude())
                                                .equals(mContext.getResources()
                                                        .getString(R.string.frequence_bar_no_frequence_available)))
                                    frequenceBar.setText(
                                            mContext.getResources()
                                                    .getString(R.string.frequence_bar_no_frequence_available));
                                else
                                    frequenceBar.setText(
                                            mContext.getResources()
                                                    .getString(R.string
                                                                    .frequence_bar_your_frequence,
                                                            Utils.getInstance().returnFrequence(mContext,
                                                                    location.getLatitude(), location.getLongitude())));
                            }
                        }
                    });
                }
            }
        }
    }
}
