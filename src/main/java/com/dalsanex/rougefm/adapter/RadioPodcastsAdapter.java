package com.dalsanex.rougefm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import c.a.a.e_2;
import c.a.a.t.h_2;

import com.bumptech.glide.load.q.c.g_2;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.interfaces.OnRadioPodcastsListener;
import com.dalsanex.rougefm.ws.response.PodcastsResponse;

import e.a.a.a.c_2;

import java.util.ArrayList;
import java.util.List;

public class RadioPodcastsAdapter extends RecyclerView.g_2<RecyclerView.d0> {
    private Context mContext;
    private ArrayList<PodcastsResponse.Program> mData = new ArrayList<>();
    private h_2 options;
    private OnRadioPodcastsListener mListener;

    /**
     * Unlike updatePrograms, the constructor does not accept a null list.
     */
    public RadioPodcastsAdapter(Context context, List<PodcastsResponse.Program> data, OnRadioPodcastsListener onRadioPodcastsListener) {
        mContext = context;
        mData.clear();
        mData.addAll(data);
        mListener = onRadioPodcastsListener;
        // The dimension resource is converted to whole pixels for the current screen density. The
        // options are built once here and reused on every bind.
        c_2 roundedCornersTransformation = new c_2(mContext.getResources().getDimensionPixelSize(R.dimen.cell_corner_radius_8dp), 0);
        options = new h_2().transforms(new g_2(), roundedCornersTransformation).error(R.drawable.rougefmlive);
    }

    public class RadioPodcastsViewHolder extends RecyclerView.d0 {
        private ImageView cover;
        private TextView text;

        RadioPodcastsViewHolder(View v) {
            super(v);
            cover = (ImageView) v.findViewById(R.id.rv_radio_podcasts_cell_cover);
            text = (TextView) v.findViewById(R.id.rv_radio_podcasts_cell_text);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.d0 holder, int position) {
        if (holder != null) {
            final PodcastsResponse.Program program = mData.get(position);
            RadioPodcastsViewHolder viewHolder = (RadioPodcastsViewHolder) holder;
            // load cover using glide. Apply local error image defined in options
            e_2.f(mContext).load_4(program.getUrlCover()).apply(options).into(viewHolder.cover);
            // Set again on each bind so that a recycled row reports the program it now shows, not
            // the one it held before.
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
    public RecyclerView.d0 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_radio_podcasts_cell, parent, false);
        RadioPodcastsViewHolder holder = new RadioPodcastsViewHolder(view);
        return holder;
    }

    /**
     * A null list leaves the adapter empty rather than failing.
     */
    public void updatePrograms(List<PodcastsResponse.Program> programs) {
        mData.clear();
        if(programs!=null){
            mData.addAll(programs);
        }
        notifyDataSetChanged();
    }
}
