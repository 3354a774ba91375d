/*
 * Lists the podcasts of one program, newest first, and each row shows the program title, podcast
 * title, date and duration. The row whose audio URL matches the player's current URL shows a frame
 * with either a loader or a play/pause toggle, and every other row hides that frame. Player state
 * arrives as a PlayerEvent through isPlaying and content through setData, and both rebind all
 * rows. Taps on a row or on its toggle go to the listener with the podcast and a playing flag.
 */
package com.dalsanex.rougefm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.interfaces.OnRadioPodcastsDetailsListener;
import com.dalsanex.rougefm.service.PlayerEvent;
import com.dalsanex.rougefm.ws.response.PodcastsResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RadioPodcastsDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Prints the literal prefix "Du " followed by day, month and year separated by dots.
     */
    private DateFormat dfDate = new SimpleDateFormat("'Du 'dd'.'MM'.'yyyy");
    private ArrayList<PodcastsResponse.Podcast> mData = new ArrayList<>();
    private PodcastsResponse.Program mProgram;
    private OnRadioPodcastsDetailsListener mListener;
    private Integer mIndex = -1;
    /**
     * Playback state copied from the last PlayerEvent; binding reads mIsLoading before mIsPlaying,
     * so loading wins when both are true.
     */
    private boolean mIsPlaying = false;
    /**
     * Stays null until a PlayerEvent arrives, and while it is null no row shows the frame.
     */
    private String mUrlStreaming = null;
    private boolean mIsLoading = false;

    public RadioPodcastsDetailsAdapter(Context context, PodcastsResponse.Program program, final OnRadioPodcastsDetailsListener onRadioPodcastsDetailsListener) {
        mContext = context;
        mProgram = program;
        mData.clear();
        // Copies the program's podcasts so that sorting reorders only the adapter's list.
        mData.addAll(mProgram.getPodcasts());
        // newest podcasts first
        Collections.sort(mData, new Comparator<PodcastsResponse.Podcast>() {
            @Override
            public int compare(PodcastsResponse.Podcast podcast, PodcastsResponse.Podcast t1) {
                // The arguments are compared in reverse order, so a later date sorts before an
                // earlier one.
                return t1.getDates().compareTo(podcast.getDates());
            }
        });
        mListener = onRadioPodcastsDetailsListener;
    }

    public class RadioPodcastsDetailsViewHolder extends RecyclerView.ViewHolder {
        private TextView program;
        private TextView podcast;
        private TextView datetime;
        private TextView duration;
        private ToggleButton playPauseButton;
        private View container;
        private FrameLayout frameLayout;
        private ProgressBar progressBar;

        RadioPodcastsDetailsViewHolder(View view) {
            super(view);
            program = (TextView) view.findViewById(R.id.rv_radio_podcastsDetails_programName);
            podcast = (TextView) view.findViewById(R.id.rv_radio_podcastsDetails_podcastName);
            datetime = (TextView) view.findViewById(R.id.rv_radio_podcastsDetails_datetime);
            duration = (TextView) view.findViewById(R.id.rv_radio_podcastsDetails_duration);
            playPauseButton = (ToggleButton) view.findViewById(R.id.rv_radio_podcastsDetails_playPauseButton);
            container = view.findViewById(R.id.container_cell_podcastsDetails);
            frameLayout = (FrameLayout) view.findViewById(R.id.frameLayout);
            progressBar = (ProgressBar) view.findViewById(R.id.podcasts_loader);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            final PodcastsResponse.Podcast podcast = mData.get(position);
            final RadioPodcastsDetailsViewHolder viewHolder = (RadioPodcastsDetailsViewHolder) holder;
            viewHolder.program.setText(mProgram.getTitle());
            viewHolder.podcast.setText(podcast.getTitle());
            viewHolder.datetime.setText(dfDate.format(podcast.getDates()));
            viewHolder.duration.setText(podcast.getDuration());


            // Only the row holding the current stream gets the frame; the else branch hides it
            // again, because a recycled holder keeps the visibility from its earlier bind.
            if (mUrlStreaming != null && mUrlStreaming.contentEquals(podcast.getAudioUrl())) {
                // update play/pause button state of currently played podcast
                if (mIsLoading) {
                    // While loading, the loader takes the place of the toggle.
                    viewHolder.frameLayout.setVisibility(View.VISIBLE);
                    viewHolder.playPauseButton.setVisibility(View.GONE);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);
                } else if (mIsPlaying) {
                    // Playing this podcast: the toggle is shown and checked, and the loader is
                    // hidden.
                    viewHolder.frameLayout.setVisibility(View.VISIBLE);
                    viewHolder.playPauseButton.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.playPauseButton.setChecked(true);
                } else {
                    // Paused on this podcast: the toggle is shown unchecked.
                    viewHolder.frameLayout.setVisibility(View.VISIBLE);
                    viewHolder.playPauseButton.setVisibility(View.VISIBLE);
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.playPauseButton.setChecked(false);
                }
            } else {
                viewHolder.frameLayout.setVisibility(View.GONE);
            }

            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        // show the play/pause button of the clicked podcast
                        viewHolder.playPauseButton.setVisibility(View.VISIBLE);
                        mListener.onClick(podcast, mIsPlaying && mUrlStreaming.contentEquals(podcast.getAudioUrl()));
                    }
                }
            });
            // The toggle passes the overall playing flag without comparing URLs.
            viewHolder.playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onClick(podcast, mIsPlaying);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_radio_podcast_details_cell, parent, false);
        RadioPodcastsDetailsViewHolder holder = new RadioPodcastsDetailsViewHolder(view);
        return holder;
    }

    /**
     * Swaps in a new program, copies its podcasts and re-sorts them with the same newest-first
     * order as the constructor before rebinding.
     */
    public void setData(PodcastsResponse.Program program) {
        mProgram = program;
        this.mData.clear();
        mData.addAll(program.getPodcasts());
        // newest podcasts first, as in the constructor
        Collections.sort(mData, (podcast, t1) -> t1.getDates().compareTo(podcast.getDates()));
        notifyDataSetChanged();
    }

    /**
     * Takes the playing, loading and URL state from the event, then rebinds every row so only the
     * matching podcast shows its frame.
     */
    public void isPlaying(PlayerEvent playerEvent) {
        mIsPlaying = playerEvent.isPlaying();
        mIsLoading = playerEvent.isLoading();
        mUrlStreaming = playerEvent.getUrlStreaming();
        notifyDataSetChanged();
    }
}
