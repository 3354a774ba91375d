/*
 * Shows the web TV channels as a two-column grid with pull-to-refresh and an empty view. The data
 * comes from the same endpoint as the radios page, but only the TV list is kept. onViewCreated
 * sets up the views and adapter and calls refresh, whose callback updates the adapter and picks
 * the grid or the empty view. A tap on a channel logs an event, fetches that channel's details by
 * id and, depending on its streaming value, opens it in WebviewActivity or PlayerActivity.
 * moveToTop adds an analytics event to the superclass scroll when the parent re-taps the TV tab.
 */
package com.dalsanex.rougefm.fragment.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.activity.PlayerActivity;
import com.dalsanex.rougefm.activity.WebviewActivity;
import com.dalsanex.rougefm.adapter.WebTvAdapter;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.fragment.MoveToTopFragment;
import com.dalsanex.rougefm.interfaces.OnWebTvListener;
import com.dalsanex.rougefm.utils.SwipeRefreshLayoutWithEmpty;
import com.dalsanex.rougefm.ws.ApiManager;
import com.dalsanex.rougefm.ws.response.TVResponse;
import com.dalsanex.rougefm.ws.response.WebResponse;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;

public class WebTVFragment extends MoveToTopFragment implements OnWebTvListener {

    public static final String INT_SELECTED_TV = "SELECTED_TV";

    private View emptyView;
    private WebTvAdapter mAdapter;
    /**
     * Set in onViewCreated; the grid, the dividers and the adapter are built with it.
     */
    private Context mContext;
    private SwipeRefreshLayoutWithEmpty swipeRefreshLayout;

    public static WebTVFragment newInstance() {

        WebTVFragment fragment = new WebTVFragment();
        return fragment;
    }

    @Override
    public void moveToTop() {
        super.moveToTop();

        // Logged after the superclass has handled the scroll.
        FManager.Companion.getInstance().sendEvent("segment_webtvs_top", null);
    }

    @Override
    public void onClick(WebResponse.Tv tv) {

        // The channel title goes out as the name parameter of the playback event. The event is
        // sent before the details request, so it is logged even if that request fails.
        HashMap<String, String> repport = new HashMap<>();
        repport.put("name", tv.getTitle());
        FManager.Companion.getInstance().sendEvent("webtv_bouton_lecture_on", repport);

        // The streaming value comes from a second request for this channel's id, not from the
        // tapped list item.
        Call<TVResponse> call = ApiManager.getInstance().getRougeFMService().getTV(tv.getId());

        call.enqueue(new retrofit2.Callback<TVResponse>() {
            @Override
            public void onResponse(Call<TVResponse> call, Response<TVResponse> response) {

                // The reply may arrive after the fragment has left its activity, and startActivity
                // on a fragment that isn't attached throws, so nothing is opened unless the
                // fragment is still added and has an activity, and the reply names a stream.
                if (isAdded() && !isDetached() && getActivity() != null && response.isSuccessful()
                        && response.body() != null && response.body().getTv() != null && response.body().getTv().getUrlStreaming() != null) {

                    // A value containing iframe is opened in WebviewActivity under webview_url.
                    // This test runs before the http test, so such a value never reaches the
                    // player even when it starts with http.
                    if (response.body().getTv().getUrlStreaming().contains("iframe")) {

                        String webBrowserUrl = response.body().getTv().getUrlStreaming();

                        Intent i = new Intent(getActivity(), WebviewActivity.class);
                        i.putExtra("webview_url", webBrowserUrl);
                        startActivity(i);

                    } else {

                        // Otherwise only a value starting with http is played; any other value is
                        // dropped without a message.
                        if (response.body() != null && response.body().getTv() != null && response.body().getTv()
                                .getUrlStreaming().startsWith("http")) {

                            Intent i = new Intent(getActivity(), PlayerActivity.class);
                            i.putExtra("URL_TO_PLAY", response.body().getTv().getUrlStreaming());
                            // The title is read from the top level of the details reply, not from
                            // the tapped list item.
                            i.putExtra("VIDEO_TITLE", response.body().getTitle());

                            startActivity(i);
                        }
                    }
                }
            }

            // A failed request is ignored, so the tap has no visible effect beyond the event
            // already sent.
            @Override
            public void onFailure(Call<TVResponse> call, Throwable t) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_tv, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getContext();
        
        // recyclerView is the superclass field; it is assigned here, before refresh(), so the
        // callbacks can toggle its visibility.
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_web_tv);

        emptyView = view.findViewById(R.id.empty);

        swipeRefreshLayout = (SwipeRefreshLayoutWithEmpty) view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // A call to refresh() does not show the spinner by itself, so it is switched on for the
        // first load; every callback path switches it off again.
        swipeRefreshLayout.setRefreshing(true);

        GridLayoutManager subsLayoutManager = new GridLayoutManager(mContext, 2);
        recyclerView.setLayoutManager(subsLayoutManager);

        // Both dividers use the same spacing drawable, one between columns and one between rows.
        DividerItemDecoration horizontalDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.HORIZONTAL);
        horizontalDecoration.setDrawable(mContext.getResources()
                .getDrawable(R.drawable.space_separator));
        recyclerView.addItemDecoration(horizontalDecoration);

        DividerItemDecoration verticalDecoration = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        verticalDecoration.setDrawable(mContext.getResources()
                .getDrawable(R.drawable.space_separator));
        recyclerView.addItemDecoration(verticalDecoration);

        // Starts with an empty list so the grid has an adapter before the first reply; refresh
        // later replaces its data.
        mAdapter = new WebTvAdapter(mContext, new ArrayList<>(), this);
        recyclerView.setAdapter(mAdapter);

        refresh();
    }

    public void refresh() {

        // This is the same request as on the radios page, and only getTvs() is used here, so each
        // page loads the full response on its own.
        Call<WebResponse> call = ApiManager.getInstance().getRougeFMService().getWebRadiosAndTvs();
        call.enqueue(new retrofit2.Callback<WebResponse>() {

            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {

                // Stopped on every reply and again in onFailure, so no path leaves the spinner
                // running.
                swipeRefreshLayout.setRefreshing(false);

                if (response.isSuccessful()) {

                    mAdapter.setData(response.body().getTvs());

                    // A successful reply decides visibility from the new count. For example, zero
                    // channels shows the empty view, while four channels shows the grid.
                    if (mAdapter.getItemCount() == 0) {

                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);

                    } else {

                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                } else {

                    // On an error status the channels already shown stay, and the empty view
                    // appears only if nothing was loaded before.
                    if (mAdapter.getItemCount() == 0) {

                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<WebResponse> call, Throwable t) {

                swipeRefreshLayout.setRefreshing(false);

                t.printStackTrace();

                // The same rule holds on network failure: an already filled grid stays visible and
                // only the spinner stops.
                if (mAdapter.getItemCount() == 0) {

                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
