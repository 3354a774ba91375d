/*
 * Shows web radios as a list of cover images, one row per radio, in the order given. The
 * constructor and setData copy the radios into mData. onCreateViewHolder inflates a single cell
 * layout, and onBindViewHolder loads the cover through Glide with the shared options. It also
 * wires a click that logs an analytics event and then hands the radio's id to the listener.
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
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.interfaces.OnWebRadioListener;
import com.dalsanex.rougefm.ws.response.WebResponse;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebRadioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<WebResponse.Radio> mData = new ArrayList<>();
    private OnWebRadioListener mListener;

    private RequestOptions options;

    public WebRadioAdapter(Context ctx, List<WebResponse.Radio> data, OnWebRadioListener listener) {
        super();

        mContext = ctx;
        mData.clear();
        mData.addAll(data);
        mListener = listener;

        // Options request center-crop and transform with rounded corners (8dp radius, no margin)
        // followed by a circle crop; a failed load shows the rougefmlive drawable.
        int const8dp = ctx.getResources().getDimensionPixelSize(R.dimen.cell_corner_radius_8dp);
        RoundedCornersTransformation rc = new RoundedCornersTransformation(const8dp, 0);

        int error = R.drawable.rougefmlive;

        CropCircleTransformation cc = new CropCircleTransformation();
        options = new RequestOptions()
                .centerCrop()
                .transforms(rc, cc)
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

        final WebResponse.Radio radio = mData.get(position);

        WebRadioViewHolder viewHolder = (WebRadioViewHolder) holder;
        Glide.with(mContext)
                .load(radio.getUrlCover())
                .apply(options)
                .into(viewHolder.cover);
        // Replaced on every bind since holders are recycled; the handler captures the radio at
        // this position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event carries the radio title under the key name and is sent even when no
                // listener is set; only the id, not the radio, reaches the listener.
                HashMap<String, String> params = new HashMap<>();
                params.put("name", radio.getTitle());
                FManager.Companion.getInstance().sendEvent("webradios_clic", params);

                if (mListener != null)
                    mListener.onClick(radio.getId());
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rv_web_radios_cell, parent, false);
        vh = new WebRadioAdapter.WebRadioViewHolder(view);

        return vh;
    }

    /**
     * Copies the items into mData, so later additions or removals on the passed list are not seen
     * until setData is called again; the whole list is then rebound.
     */
    public void setData(List<WebResponse.Radio> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public class WebRadioViewHolder extends RecyclerView.ViewHolder {

        private ImageView cover;

        WebRadioViewHolder(View view) {
            super(view);

            cover = view.findViewById(R.id.rv_web_cell_cover);
        }
    }

}
