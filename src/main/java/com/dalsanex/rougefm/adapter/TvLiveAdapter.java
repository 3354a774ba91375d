/*
 * Shows a live TV screen as a list: position 0 is a header for the current programme, and each
 * later position is a row for an earlier programme with its cover, name, subtitle and start time.
 * It reuses the radio live layouts, putting the programme name in the artist view and the subtitle
 * in the song view. The header takes its cover and text from history entry 0, and its toggle does
 * not stay checked: a tap unchecks it and hands the TV object to the listener. setData replaces
 * the history and the TV object and rebinds all rows.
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
import com.dalsanex.rougefm.interfaces.OnTvLiveListener;
import com.dalsanex.rougefm.ws.response.TVResponse;
import com.dalsanex.rougefm.ws.response.TvHistory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class TvLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<TvHistory> mData = new ArrayList<>();
    /**
     * Prints day/month, a literal " à ", then hours, h and minutes, with the time part of 20:30
     * reading 20h30.
     */
    private DateFormat dfHeure = new SimpleDateFormat("dd'/'MM' \u00e0 'HH'h'mm");
    /**
     * Header cover options, which show R.drawable.rougefmlive when the load fails.
     */
    private RequestOptions options;
    /**
     * History row cover options, which show R.drawable.splashscreen when the load fails.
     */
    private RequestOptions options2;
    /**
     * Not shown in the list; it is only handed to the listener when the header toggle is tapped.
     */
    private TVResponse.Tv mTv;
    private OnTvLiveListener mListener;

    public TvLiveAdapter(Context context, List<TvHistory> data, TVResponse.Tv tv, OnTvLiveListener onTvLiveListener) {
        mContext = context;
        mData.clear();
        mData.addAll(data);

        options = new RequestOptions().centerCrop().error(R.drawable.rougefmlive);
        options2 = new RequestOptions().centerCrop().error(R.drawable.splashscreen);
        mTv = tv;
        mListener = onTvLiveListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks the header at position 0 and type 1 every history row, which picks both the
        // layout and the holder cast.
        return position == 0 ? 0 :1;
    }

    public class TvLiveHeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView emission; // titre emission
        private TextView title; // sous titre
        private ToggleButton playPauseButton;
        private TextView previousText;

        public TvLiveHeaderViewHolder(final View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.rv_radio_live_cell_header_cover);
            emission = (TextView) view.findViewById(R.id.rv_radio_live_cell_header_artist); // titre
            title = (TextView) view.findViewById(R.id.rv_radio_live_cell_header_song); // sous titre
            playPauseButton = (ToggleButton) view.findViewById(R.id.rv_radio_live_cell_header_playButton);
            previousText = (TextView) view.findViewById(R.id.rv_radio_live_cell_header_previously);

        }
    }

    public class TvLiveHistoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView emission;
        private TextView title;
        private TextView duration;

        public TvLiveHistoryViewHolder(final View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.rv_radio_live_cell_lastSongs_cover);
            emission = (TextView) view.findViewById(R.id.rv_radio_live_cell_lastSongs_artist); //titre
            title = (TextView) view.findViewById(R.id.rv_radio_live_cell_lastSongs_song); // sous titre
            duration = (TextView) view.findViewById(R.id.rv_radio_live_cell_lastSongs_datetime); // heure de début de l'emission
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final TVResponse.Tv tv = mTv;
        if (holder != null) {
            // The view type and the data index both come from the bind position.
            int viewType = getItemViewType(position);
            if (viewType != 0) {
                // Each row reads the entry at its own index, so entry 0 appears only in the
                // header.
                final TvHistory tvHistory = mData.get(position);
                TvLiveHistoryViewHolder viewHolder = (TvLiveHistoryViewHolder) holder;
                Glide.with(mContext).load(tvHistory.getUrlCover()).apply(options2).into(viewHolder.cover);
                viewHolder.emission.setText(tvHistory.getEmission());
                viewHolder.title.setText(tvHistory.getTitle());
                viewHolder.duration.setText(dfHeure.format(tvHistory.getStartTime()));
            } else {
                final TvLiveHeaderViewHolder viewHolder = (TvLiveHeaderViewHolder) holder;
                // Unlike the radio header, the cover comes from history entry 0 rather than from
                // mTv.
                Glide.with(mContext).load(this.mData.get(0).getUrlCover()).apply(options).into(viewHolder.cover);
                viewHolder.emission.setText( this.mData.get(0).getEmission());
                viewHolder.title.setText(this.mData.get(0).getTitle());
                viewHolder.playPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            // The toggle is unchecked on every tap because the adapter keeps no
                            // playing state that could mark it as checked.
                            viewHolder.playPauseButton.setChecked(false);
                            mListener.onTvClick(tv);
                        }
                    }
                });
                // The label above earlier programmes is hidden when the history holds only the
                // current one.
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
            TvLiveHistoryViewHolder holder = new TvLiveHistoryViewHolder(view);
            return holder;
        } else {
            View header_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_radio_live_cell_header, parent, false);
            TvLiveHeaderViewHolder holder = new TvLiveHeaderViewHolder(header_view);
            return holder;
        }
    }

    /**
     * Replaces the history and the TV object and rebinds; at least one entry is needed because the
     * header reads index 0.
     */
    public void setData(List<TvHistory> history, TVResponse.Tv tv) {
        mData.clear();
        mData.addAll(history);
        mTv = tv;
        notifyDataSetChanged();
    }
}
