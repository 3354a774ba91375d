/*
 * Shows web TV channels as a list of images, one row per channel, in the order given. The
 * constructor and setData copy the channels into mData. onCreateViewHolder inflates one cell
 * layout, and onBindViewHolder loads the channel image through Glide and passes the whole channel
 * object to the listener on click.
 */
package com.dalsanex.rougefm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.interfaces.OnWebTvListener;
import com.dalsanex.rougefm.ws.response.WebResponse;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.List;

public class WebTvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<WebResponse.Tv> mData = new ArrayList<>();
    private OnWebTvListener mListener;

    private RequestOptions options;

    public WebTvAdapter(Context ctx, List<WebResponse.Tv> data, OnWebTvListener listener) {
        super();

        mContext = ctx;
        mData.clear();
        mData.addAll(data);
        mListener = listener;

        // Images are only rounded, with the 8dp radius and no margin and no crop step; a failed
        // load shows the rougefmlive drawable.
        int const8dp = ctx.getResources().getDimensionPixelSize(R.dimen.cell_corner_radius_8dp);
        RoundedCornersTransformation rc = new RoundedCornersTransformation(const8dp, 0);

        int error = R.drawable.rougefmlive;

        options = new RequestOptions()
                .transform(rc)
                .error(error);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null)
            return;

        final WebResponse.Tv tv = mData.get(position);
        WebTvViewHolder viewHolder = (WebTvViewHolder) holder;
        Glide.with(mContext)
                .load(tv.getUrlImage())
                .apply(options)
                .into(viewHolder.cover);
        // Set again on each bind because holders are recycled; with a null listener the click does
        // nothing.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onClick(tv);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_web_tvs_cell, parent, false);
        vh = new WebTvViewHolder(view);

        return vh;
    }

    /**
     * Replaces all rows with a copy of the passed channels and rebinds the whole list; an empty
     * list leaves an empty adapter.
     */
    public void setData(List<WebResponse.Tv> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public class WebTvViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;

        public WebTvViewHolder(View view) {
            super(view);

            // The cell layout uses the same cover id as the web radio cell.
            cover = view.findViewById(R.id.rv_web_cell_cover);
        }
    }

}
