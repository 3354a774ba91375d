/*
 * Shows a live radio screen as one list: position 0 is a header for the current song with a
 * play/pause toggle, and each later position is a row for an earlier song from the history. The
 * header reads artist and title from history entry 0 but takes its cover from the radio object, so
 * the history list is expected to hold the current song at index 0. Callers push new history
 * through setData and playback state through isPlaying, and both rebind every row. The header
 * toggle is checked only when the playing URL equals the radio's audio URL.
 */
package com.dalsanex.rougefm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.interfaces.OnRadioLiveListener;
import com.dalsanex.rougefm.ws.response.RadioHistory;
import com.dalsanex.rougefm.ws.response.RadioResponse;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RadioLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The constructor and setData refill this list by copying from the caller's list. The item
     * count is the full history size, and the entry at index 0 feeds the header.
     */
    private ArrayList<RadioHistory> mData = new ArrayList<>();
    /**
     * Formats a history time as hours, a literal h, then minutes, so 14:05 prints as 14h05.
     */
    private DateFormat dfHeure = new SimpleDateFormat("HH'h'mm");
    /**
     * Header cover options, which show R.drawable.rougefmlive when the load fails.
     */
    private RequestOptions options;
    /**
     * History row cover options, which show R.drawable.splashscreen when the load fails.
     */
    private RequestOptions options2;
    private RadioResponse.Radio mRadio;
    /**
     * Playback state set through isPlaying; the header counts as playing only when this flag is
     * true and mUrlStreaming matches the radio's audio URL.
     */
    private boolean mIsPlaying = false;
    private String mUrlStreaming = null;
    private OnRadioLiveListener mListener;

    public RadioLiveAdapter(Context context, List<RadioHistory> data, RadioResponse.Radio radio, OnRadioLiveListener onRadioLiveListener) {
        mContext = context;
        mData.clear();
        mData.addAll(data);

        options = new RequestOptions().centerCrop().error(R.drawable.rougefmlive);
        options2 = new RequestOptions().centerCrop().error(R.drawable.splashscreen);
        mRadio = radio;
        mListener = onRadioLiveListener;
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 marks the header at position 0 and type 1 every history row;
        // onCreateViewHolder picks the layout from this value and onBindViewHolder picks the
        // holder cast.
        return position == 0 ? 0 :1;
    }

    /**
     * Holds the header layout's views: the current cover, artist, song, the play toggle and the
     * label shown above the earlier songs.
     */
    public class RadioLiveHeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView artist;
        private TextView song;
        private ToggleButton playPauseButton;
        private TextView previousText;

        public RadioLiveHeaderViewHolder(final View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.rv_radio_live_cell_header_cover);
            artist = (TextView) view.findViewById(R.id.rv_radio_live_cell_header_artist);
            song = (TextView) view.findViewById(R.id.rv_radio_live_cell_header_song);
            playPauseButton = (ToggleButton) view.findViewById(R.id.rv_radio_live_cell_header_playButton);
            previousText = (TextView) view.findViewById(R.id.rv_radio_live_cell_header_previously);

        }
    }

    /**
     * Holds the views of one history row, including the formatted play time.
     */
    public class RadioLiveHistoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView artist;
        private TextView song;
        private TextView datetime;

        public RadioLiveHistoryViewHolder(final View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.rv_radio_live_cell_lastSongs_cover);
            artist = (TextView) view.findViewById(R.id.rv_radio_live_cell_lastSongs_artist);
            song = (TextView) view.findViewById(R.id.rv_radio_live_cell_lastSongs_song);
            datetime = (TextView) view.findViewById(R.id.rv_radio_live_cell_lastSongs_datetime);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final RadioResponse.Radio radio = mRadio;
        if (holder != null) {
            int viewType = getItemViewType(holder.getAdapterPosition());
            if (viewType != 0) {
                // A history row reads the entry at its own position, so entry 0 never appears as a
                // row; with three entries the list shows the header plus rows for entries 1 and 2.
                final RadioHistory radioHistory = mData.get(position);
                RadioLiveHistoryViewHolder viewHolder = (RadioLiveHistoryViewHolder) holder;
                Glide.with(mContext).load(radioHistory.getUrlCover()).apply(options2).into(viewHolder.cover);
                viewHolder.artist.setText(radioHistory.getArtist());
                viewHolder.song.setText(radioHistory.getTitle());
                viewHolder.datetime.setText(dfHeure.format(radioHistory.getDatetime()));
            } else {
                RadioLiveHeaderViewHolder viewHolder = (RadioLiveHeaderViewHolder) holder;
                // The header cover comes from the radio object using options, while its text comes
                // from history entry 0.
                Glide.with(mContext).load(radio.getUrlCover()).apply(options).into(viewHolder.cover);
                viewHolder.artist.setText( this.mData.get(0).getArtist());
                viewHolder.song.setText(this.mData.get(0).getTitle());
                // Both branches set the toggle, so a rebound header never keeps an old state; for
                // example, playing true with another station's URL leaves it unchecked.
                if (mIsPlaying && mUrlStreaming.contentEquals(mRadio.getAudioUrl())) {
                    viewHolder.playPauseButton.setChecked(true);
                } else {
                    viewHolder.playPauseButton.setChecked(false);
                }
                // The playing flag is computed when the click happens, from the fields at that
                // moment, so the listener learns whether this station was playing; it also
                // receives the current song entry.
                viewHolder.playPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onRadioClick(radio, mIsPlaying && mUrlStreaming.contentEquals(radio.getAudioUrl()), mData.get(0));
                        }
                    }
                });
                // The label above earlier songs is hidden when the history holds only the current
                // song, since no rows follow the header.
                if (this.mData.size() == 1) {
                    viewHolder.previousText.setVisibility(View.GONE);
                } else {
                    viewHolder.previousText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_radio_live_cell_last_songs, parent, false);
            RadioLiveHistoryViewHolder holder = new RadioLiveHistoryViewHolder(view);
            return holder;
        } else {
            View header_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_radio_live_cell_header, parent, false);
            RadioLiveHeaderViewHolder holder = new RadioLiveHeaderViewHolder(header_view);
            return holder;
        }
    }

    /**
     * Replaces the history and the radio, then rebinds all rows; the history needs at least one
     * entry because the header bind reads index 0.
     */
    public void setData(List<RadioHistory> history, RadioResponse.Radio radio) {
        mData.clear();
        mData.addAll(history);
        mRadio = radio;
        notifyDataSetChanged();
    }

    /**
     * Stores the player's state and stream URL, then rebinds every row so the header toggle
     * reflects them.
     */
    public void isPlaying(boolean isPlaying, String url) {
        mIsPlaying = isPlaying;
        mUrlStreaming = url;
        notifyDataSetChanged();
    }
}
