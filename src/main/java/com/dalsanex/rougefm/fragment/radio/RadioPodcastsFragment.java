/*
 * Shows the radio podcast programs in a vertical list filled from a network call, with
 * pull-to-refresh to reload it and an empty-state view when nothing can be shown. onViewCreated
 * wires the views and the adapter, turns the spinner on and fires the first refresh. Each refresh
 * enqueues an asynchronous request, and its callback stops the spinner and shows either the list
 * or the empty view, based on the adapter's item count. Tapping a program logs an analytics event
 * and opens the podcast screen, handing the program over through the shared argument holder rather
 * than through the intent.
 */
package com.dalsanex.rougefm.fragment.radio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanex.rougefm.ArgsSingleton;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.activity.PodcastsActivity;
import com.dalsanex.rougefm.adapter.RadioPodcastsAdapter;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.fragment.MoveToTopFragment;
import com.dalsanex.rougefm.interfaces.OnRadioPodcastsListener;
import com.dalsanex.rougefm.utils.SwipeRefreshLayoutWithEmpty;
import com.dalsanex.rougefm.ws.ApiManager;
import com.dalsanex.rougefm.ws.response.PodcastsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RadioPodcastsFragment extends MoveToTopFragment implements OnRadioPodcastsListener {

    /**
     * Key under which the tapped program is stored in ArgsSingleton, so the opened activity can
     * read it back.
     */
    public static final String OBJECT_PROGRAM = "PROGRAM";

    private RadioPodcastsAdapter mAdapter;

    private View emptyView;

    private SwipeRefreshLayoutWithEmpty swipeRefreshLayout;

    public RadioPodcastsFragment() {
        // Required empty public constructor
    }

    public static RadioPodcastsFragment newInstance() {
        return new RadioPodcastsFragment();
    }

    @Override
    public void moveToTop() {
        super.moveToTop();
        // Logs that the segment was tapped while it was already showing, after the parent has
        // scrolled the list back up.
        FManager.Companion.getInstance().sendEvent("segment_podcasts_top", null);
    }

    @Override
    public void onClick(PodcastsResponse.Program program) {
        Map<String, String> params = new HashMap<>();
        // The program title is sent as the "name" parameter of the click event.
        params.put("name", program.getTitle());
        FManager.Companion.getInstance().sendEvent("podcasts_clic", params);

        Intent intent = new Intent(getActivity(), PodcastsActivity.class);
        // The holder is cleared before adding, so only this program is passed along. It must be
        // filled before startActivity so the new screen finds it. The intent itself carries no
        // extras.
        ArgsSingleton.getInstance().clear().addArgs(OBJECT_PROGRAM, program);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_radio_podcasts, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_podcasts);
        emptyView = view.findViewById(R.id.empty);
        swipeRefreshLayout = (SwipeRefreshLayoutWithEmpty) view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh reuses the same loader as the first load, and the callback turns the
        // spinner off again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.color_separator_podcasts));
        recyclerView.addItemDecoration(itemDecoration);

        mAdapter = new RadioPodcastsAdapter(getContext(), new ArrayList<>(), this);
        recyclerView.setAdapter(mAdapter);

        // The spinner is switched on here for the first load, because this load is started in code
        // rather than by a pull gesture.
        swipeRefreshLayout.setRefreshing(true);
        refresh();
    }

    public void refresh() {
        Call<PodcastsResponse> call = ApiManager.getInstance().getRougeFMService().getPodcasts();
        call.enqueue(new Callback<PodcastsResponse>() {
            @Override
            public void onResponse(Call<PodcastsResponse> call,
                    Response<PodcastsResponse> response) {
                // This runs for every HTTP reply, including error codes, so the spinner stops
                // whether or not the data arrived.
                swipeRefreshLayout.setRefreshing(false);

                // On success the adapter content is replaced and the view is chosen from the new
                // count; zero programs hides the list and shows the empty view. On an error status
                // the current list is kept, and the empty view appears only if nothing was loaded
                // before.
                if (response.isSuccessful()) {
                    mAdapter.updatePrograms(response.body().getPrograms());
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
            public void onFailure(Call<PodcastsResponse> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                t.printStackTrace();
                // A failed call keeps any earlier list on screen. The empty view appears only when
                // the adapter holds no items.
                if (mAdapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
