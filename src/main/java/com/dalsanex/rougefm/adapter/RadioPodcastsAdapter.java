/*
 * Shows podcast programs as a list, one row per program with a rounded cover and its title, and
 * reports a row tap to the listener with that program. The constructor copies the initial
 * programs, and updatePrograms replaces them and redraws all rows. All covers share one set of
 * Glide options built once in the constructor.
 */
package com.dalsanex.rougefm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.interfaces.OnRadioPodcastsListener;
import com.dalsanex.rougefm.ws.response.PodcastsResponse;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

public class RadioPodcastsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<PodcastsResponse.Program> mData = new ArrayList<>();
    private RequestOptions options;
    private OnRadioPodcastsListener mListener;

    public RadioPodcastsAdapter(Context context, List<PodcastsResponse.Program> data, OnRadioPodcastsListener onRadioPodcastsListener) {
        mContext = context;
        mData.clear();
        mData.addAll(data);
        mListener = onRadioPodcastsListener;
        // The corner radius is the cell_corner_radius_8dp dimension converted to pixels; the
        // second argument is a margin of 0.
        RoundedCornersTransformation roundedCornersTransformation = new RoundedCornersTransformation(mContext.getResources().getDimensionPixelSize(R.dimen.cell_corner_radius_8dp), 0);
        // Center-crop runs before rounding, so the corners are cut from the cropped image; a
        // failed load shows R.drawable.rougefmlive.
        options = new RequestOptions().transforms(new CenterCrop(), roundedCornersTransformation).error(R.drawable.rougefmlive);
    }

    /**
     * Holds the cover and title views of one program cell.
     */
    public class RadioPodcastsViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView text;

        RadioPodcastsViewHolder(View v) {
            super(v);
            cover = (ImageView) v.findViewById(R.id.rv_radio_podcasts_cell_cover);
            text = (TextView) v.findViewById(R.id.rv_radio_podcasts_cell_text);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            final PodcastsResponse.Program program = mData.get(position);
            RadioPodcastsViewHolder viewHolder = (RadioPodcastsViewHolder) holder;
            // load cover using glide. Apply local error image defined in options
            Glide.with(mContext).load(program.getUrlCover()).apply(options).into(viewHolder.cover);
            // The listener captures the program bound now, and each rebind of a recycled row sets
            // a new one, so a tap reports the program the row currently shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onClick(program);
                    }
                }
            });
            viewHolder.text.setText(program.getTitle());
        }
    }

    @Override
    public int getItemCount() {
        return this.mData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_radio_podcasts_cell, parent, false);
        RadioPodcastsViewHolder holder = new RadioPodcastsViewHolder(view);
        return holder;
    }

    /**
     * A null list clears the rows instead of being copied, leaving zero items.
     */
    public void updatePrograms(List<PodcastsResponse.Program> programs) {
        mData.clear();
        if(programs!=null){
            mData.addAll(programs);
        }
        notifyDataSetChanged();
    }
}
