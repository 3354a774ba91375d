/*
 * Shows the web radios as a two-column grid loaded from the web service, with pull-to-refresh and
 * an empty view. onViewCreated wires the views and adapter and then calls refresh. The
 * asynchronous callback of refresh hands the radios list to the adapter and chooses between the
 * grid and the empty view. A tap on a radio comes back through onClick and opens WebRadioActivity
 * for its id. moveToTop, called by WebParentFragment when the radios tab is tapped again, adds an
 * analytics event to the superclass behaviour.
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
import com.dalsanex.rougefm.activity.WebRadioActivity;
import com.dalsanex.rougefm.adapter.WebRadioAdapter;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.fragment.MoveToTopFragment;
import com.dalsanex.rougefm.interfaces.OnWebRadioListener;
import com.dalsanex.rougefm.utils.SwipeRefreshLayoutWithEmpty;
import com.dalsanex.rougefm.ws.ApiManager;
import com.dalsanex.rougefm.ws.response.WebResponse;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;

public class WebRadiosFragment extends MoveToTopFragment implements OnWebRadioListener {

    /**
     * Extra key under which onClick passes the radio id to WebRadioActivity.
     */
    public static final String INT_SELECTED_RADIO = "SELECTED_RADIO";

    private View emptyView;
    private WebRadioAdapter mAdapter;
    /**
     * Taken from getContext() in onViewCreated and used to build the layout manager, the dividers
     * and the adapter.
     */
    private Context mContext;
    private SwipeRefreshLayoutWithEmpty swipeRefreshLayout;

    public static WebRadiosFragment newInstance() {

        WebRadiosFragment fragment = new WebRadiosFragment();
        return fragment;
    }

    @Override
    public void moveToTop() {
        super.moveToTop();

        // Logged after the superclass has handled the scroll.
        FManager.Companion.getInstance().sendEvent("segment_webradios_top", null);
    }

    /**
     * Passes the tapped radio's id, not the item, so WebRadioActivity receives an int under
     * INT_SELECTED_RADIO.
     */
    @Override
    public void onClick(int radioId) {
        Intent i = new Intent(getActivity(), WebRadioActivity.class);
        i.putExtra(INT_SELECTED_RADIO, radioId);
        startActivity(i);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_radios, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getContext();
        
        // recyclerView is not declared in this class, so this fills the superclass field before
        // refresh's callbacks toggle its visibility.
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_web_radio);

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
        mAdapter = new WebRadioAdapter(mContext, new ArrayList<>(), this);
        recyclerView.setAdapter(mAdapter);

        refresh();
    }

    public void refresh() {

        // The same endpoint serves both radios and TVs; this page keeps only getRadios().
        Call<WebResponse> call = ApiManager.getInstance().getRougeFMService().getWebRadiosAndTvs();

        call.enqueue(new retrofit2.Callback<WebResponse>() {

            @Override
            public void onResponse(Call<WebResponse> call, Response<WebResponse> response) {

                // Stopped on every reply, successful or not, and again in onFailure, so neither a
                // manual pull nor the first load leaves the spinner running.
                swipeRefreshLayout.setRefreshing(false);

                if (response.isSuccessful()) {

                    mAdapter.setData(response.body().getRadios());

                    // A successful reply decides visibility from the new count. For example, zero
                    // radios hides the grid and shows the empty view, while three radios shows the
                    // grid and hides the empty view.
                    if (mAdapter.getItemCount() == 0) {

                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);

                    } else {

                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                } else {

                    // On an error status the list already shown is kept, and the empty view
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

                // The same rule holds on network failure: if 12 radios are already shown, they
                // stay visible and only the spinner stops.
                if (mAdapter.getItemCount() == 0) {

                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
