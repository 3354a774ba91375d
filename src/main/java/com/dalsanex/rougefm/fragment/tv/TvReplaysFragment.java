/*
 * Lists TV replay videos fetched from the network, with pull-to-refresh and an empty-state view.
 * onViewCreated caches the context, wires the refresh listener, starts the spinner, builds the
 * list and then triggers the first load. The asynchronous callback stops the spinner and shows
 * either the list or the empty view, based on the adapter's item count. Tapping a replay whose URL
 * starts with "http" logs an event with its title and opens the player, with the URL and title as
 * intent extras.
 */
package com.dalsanex.rougefm.fragment.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.activity.PlayerActivity;
import com.dalsanex.rougefm.adapter.TvReplaysAdapter;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.fragment.MoveToTopFragment;
import com.dalsanex.rougefm.interfaces.OnTvReplaysListener;
import com.dalsanex.rougefm.utils.SwipeRefreshLayoutWithEmpty;
import com.dalsanex.rougefm.ws.ApiManager;
import com.dalsanex.rougefm.ws.response.ReplaysResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TvReplaysFragment extends MoveToTopFragment implements OnTvReplaysListener {

    /**
     * Context captured in onViewCreated and used to build the layout manager, the divider and the
     * adapter. It is null before that call.
     */
    private Context mContext;

    private TvReplaysAdapter mAdapter;

    private View emptyView;

    private SwipeRefreshLayoutWithEmpty swipeRefreshLayout;

    public TvReplaysFragment() {
        // Required empty public constructor
    }

    public static TvReplaysFragment newInstance() {
        return new TvReplaysFragment();
    }

    @Override
    public void moveToTop() {
        super.moveToTop();
        FManager.Companion.getInstance().sendEvent("segment_replays_top", null);
    }

    @Override
    public void onClick(ReplaysResponse.Video video) {
        // URLs that do not start with "http" are ignored: no event is sent and no screen opens.
        if (video.getUrlVideo().startsWith("http")) {
            Map<String, String> params = new HashMap<>();
            params.put("name", video.getTitle());
            FManager.Companion.getInstance().sendEvent("replay_bouton_lecture_on", params);

            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.putExtra("URL_TO_PLAY", video.getUrlVideo());
            intent.putExtra("VIDEO_TITLE", video.getTitle());
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tv_replays, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getContext();

        emptyView = view.findViewById(R.id.empty);
        swipeRefreshLayout = (SwipeRefreshLayoutWithEmpty) view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // The spinner is switched on before the list is built, so it shows during the first load
        // started at the end of this method.
        swipeRefreshLayout.setRefreshing(true);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_tv_replays);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // The divider takes its orientation from the layout manager, which is vertical by default,
        // so separators are drawn between rows.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(mContext,
                layoutManager.getOrientation());
        itemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.color_separator));
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new TvReplaysAdapter(mContext, new ArrayList<>(), this);
        recyclerView.setAdapter(mAdapter);

        refresh();
    }

    public void refresh() {
        Call<ReplaysResponse> call = ApiManager.getInstance().getRougeFMService().getReplays();
        call.enqueue(new Callback<ReplaysResponse>() {
            @Override
            public void onResponse(Call<ReplaysResponse> call,
                    Response<ReplaysResponse> response) {
                // This runs for every HTTP reply, including error codes, so the spinner stops
                // whether or not data arrived.
                swipeRefreshLayout.setRefreshing(false);
                // On success the adapter content is replaced by the replays in the body, and the
                // count then picks the list or the empty view. On an error status the existing
                // items stay, and the empty view shows only when nothing was loaded before.
                if (response.isSuccessful()) {
                    mAdapter.setData(response.body().getReplays());
                    if (mAdapter.getItemCount() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                } else if (mAdapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ReplaysResponse> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                t.printStackTrace();
                // A failed call leaves earlier results visible. The empty view appears only if the
                // adapter holds no items.
                if (mAdapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
