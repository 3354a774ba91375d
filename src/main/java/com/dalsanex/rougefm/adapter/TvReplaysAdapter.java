/*
 * Shows replays as one scrolling list in which each replay is a title row followed by one row per
 * video. The constructor and setData both sort the replays by order, then flatten them into mData
 * and stamp each item with its view type. getItemViewType reads that stamp back,
 * onCreateViewHolder picks the layout from it, and onBindViewHolder casts the item and holder to
 * match. Video rows load a cover through Glide with the shared options and report clicks to the
 * listener.
 */
package com.dalsanex.rougefm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.interfaces.OnTvReplaysListener;
import com.dalsanex.rougefm.ws.response.ReplaysResponse;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TvReplaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types stored on each item; any type other than the header is inflated and bound as a
     * video row.
     */
    private static final int TYPE_HEADER_TV_REPLAYS = 0;
    private static final int TYPE_VIDEOS = 1;

    private Context mContext;
    /**
     * Flattened rows in display order. For replay R1 with two videos and R2 with one, position 0
     * is R1, 1 and 2 are its videos, 3 is R2 and 4 is its video.
     */
    private ArrayList<ReplaysResponse.Item> mData = new ArrayList<>();
    private OnTvReplaysListener mListener;
    private RequestOptions options;

    public TvReplaysAdapter(Context ctx, List<ReplaysResponse.Replay> data, OnTvReplaysListener listener) {
        super();

        mContext = ctx;
        mData.clear();
        // Sorts the caller's list in place and may write orders into its replays, so the caller's
        // own list object changes too.
        sortByOrder(data);
        // Covers are center-cropped first, then rounded on the left corners only with the 4dp
        // radius and no margin; a failed load shows the rougefmlive drawable.
        int const4dp = ctx.getResources().getDimensionPixelSize(R.dimen.cell_corner_radius_4dp);
        RoundedCornersTransformation bc = new RoundedCornersTransformation(const4dp, 0, RoundedCornersTransformation.CornerType.LEFT);

        int error = R.drawable.rougefmlive;
        options = new RequestOptions()
                .transforms(new CenterCrop(),
                        bc)
                .error(error);

        mListener = listener;

        for (ReplaysResponse.Replay r : data) {
            r.setType(TYPE_HEADER_TV_REPLAYS);
            mData.add(r);
            for (ReplaysResponse.Video v : r.getVideos()) {
                v.setType(TYPE_VIDEOS);
                mData.add(v);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null)
            return;

        int type = getItemViewType(position);
        if (type != TYPE_HEADER_TV_REPLAYS) {
            // Any non-header position holds a Video, because the flattening stamps TYPE_VIDEOS
            // only on videos; the casts rely on onCreateViewHolder having built the holder for
            // that same type.
            final ReplaysResponse.Video _video = (ReplaysResponse.Video) mData.get(position);
            TvReplaysVideosViewHolder viewHolder = (TvReplaysVideosViewHolder) holder;

            Glide.with(mContext)
                    .load(_video.getUrlCover())
                    .apply(options)
                    .into(viewHolder.cover);
            viewHolder.title.setText(_video.getTitle());
            // The listener is set again on every bind because holders are recycled; it captures
            // the video at this position, so a click reports the right item.
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onClick(_video);
                }
            });
        }
        else {
            final ReplaysResponse.Replay _replay = (ReplaysResponse.Replay) mData.get(position);
            TvReplaysHeaderViewHolder viewHolder = (TvReplaysHeaderViewHolder) holder;
            viewHolder.title.setText(_replay.getTitle());
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View view;

        switch (viewType) {
            case TYPE_HEADER_TV_REPLAYS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rv_tv_replays_cell_header, parent, false);
                vh = new TvReplaysHeaderViewHolder(view);
                break;
            // An unknown view type falls through to the video layout.
            default:
            case TYPE_VIDEOS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.rv_tv_replays_cell_videos, parent, false);
                vh = new TvReplaysVideosViewHolder(view);
                break;
        }
        return vh;
    }

    /**
     * Missing orders become the replay's index before sorting. Example: A(null), B(0), C(null)
     * become A(0), B(0), C(2); Collections.sort is stable, so A stays before B and the result is
     * A, B, C.
     */
    private static void sortByOrder(List<ReplaysResponse.Replay> data) {
        // Replays without an explicit order keep their position in the list
        int i = 0;
        for (ReplaysResponse.Replay r : data) {
            if (r.getOrder() == null) {
                r.setOrder(i);
            }
            i++;
        }
        Collections.sort(data, new Comparator<ReplaysResponse.Replay>() {
            @Override
            public int compare(ReplaysResponse.Replay one, ReplaysResponse.Replay two) {
                return one.getOrder() - two.getOrder();
            }
        });
    }

    /**
     * Like the constructor, this fills missing orders and sorts the replays by order.
     */
    public void setData(List<ReplaysResponse.Replay> data) {
        mData.clear();
        sortByOrder(data);
        for (ReplaysResponse.Replay r : data) {
            r.setType(TYPE_HEADER_TV_REPLAYS);
            mData.add(r);
            for (ReplaysResponse.Video v : r.getVideos()) {
                v.setType(TYPE_VIDEOS);
                mData.add(v);
            }
        }
        // Rebinds every row, since the positions of all headers and videos may shift after
        // sorting.
        notifyDataSetChanged();
    }


    public class TvReplaysHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        public TvReplaysHeaderViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.rv_tv_replays_cell_header_title);
        }
    }

    public class TvReplaysVideosViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;
        private TextView title;
        private View container;

        public TvReplaysVideosViewHolder(View view) {
            super(view);

            cover = view.findViewById(R.id.rv_tv_replays_cell_videos_cover);
            title = view.findViewById(R.id.rv_tv_replays_cell_videos_title);
            container = view.findViewById(R.id.rv_tv_replays_cell_videos_container);
        }
    }
}
