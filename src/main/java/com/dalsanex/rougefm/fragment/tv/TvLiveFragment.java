/*
 * Live TV page that loads the channel for a category id, builds a history list for the adapter and
 * starts the stream when the user taps it. It extends LiveFragment, which supplies the list,
 * spinner, empty view, context, id and refresh rate fields used here. This class sets the refresh
 * rate from stored preferences and overrides refresh with the TV request. The channel title from
 * each successful response is kept so a later tap can pass it to the player. A tap opens the
 * stream in a web view when its URL contains "iframe", in the native player when it starts with
 * "http", and does nothing otherwise.
 */
package com.dalsanex.rougefm.fragment.tv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.activity.PlayerActivity;
import com.dalsanex.rougefm.activity.WebviewActivity;
import com.dalsanex.rougefm.adapter.TvLiveAdapter;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.fragment.LiveFragment;
import com.dalsanex.rougefm.interfaces.OnTvLiveListener;
import com.dalsanex.rougefm.ws.ApiManager;
import com.dalsanex.rougefm.ws.response.TVResponse;
import com.dalsanex.rougefm.ws.response.TvHistory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

public class TvLiveFragment extends LiveFragment implements OnTvLiveListener {

    /**
     * Channel title from the last successful response. It is null until a response arrives, and is
     * then passed to the player as the video title.
     */
    private String tvTitle;

    private TvLiveAdapter mTvAdapter;

    public TvLiveFragment() {
    }

    /**
     * Stores the category under the key "id" and the flag under "autoPlay" in the arguments
     * bundle.
     */
    public static TvLiveFragment newInstance(int cat, boolean autoPlay) {
        TvLiveFragment fragment = new TvLiveFragment();
        Bundle args = new Bundle();
        args.putInt("id", cat);
        args.putBoolean("autoPlay", autoPlay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void moveToTop() {
        super.moveToTop();
        FManager.Companion.getInstance().sendEvent("segment_tv_live_top", null);
    }

    @Override
    public void onTvClick(TVResponse.Tv tv) {
        // Send event
        FManager.Companion.getInstance().sendEvent("tv_live_bouton_lecture_on", null);
        // The event above is sent before this null check, so it is logged even when tv is null.
        if (tv != null) {
            // The "iframe" test runs first, so a URL that starts with "http" and also contains
            // "iframe" opens in the web view, not the player.
            if (tv.getUrlStreaming().contains("iframe")) {
                String videoURL = tv.getUrlStreaming();
                Intent webviewIntent = new Intent(getActivity(), WebviewActivity.class);
                webviewIntent.putExtra("webview_url", videoURL);
                startActivity(webviewIntent);
            } else if (tv.getUrlStreaming().startsWith("http")) {
                Intent intent = new Intent(getActivity(), PlayerActivity.class);
                intent.putExtra("URL_TO_PLAY", tv.getUrlStreaming());
                // Uses the channel title from the last response, not a title for the tapped item.
                intent.putExtra("VIDEO_TITLE", tvTitle);
                startActivity(intent);
            }
        }
    }

    //
    // Fragment life cycle callbacks
    //

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // read preferences for updating rate
        SharedPreferences preferences = view.getContext()
                .getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);
        // The stored rate is in seconds and defaults to 30. Multiplying by 1000 gives
        // milliseconds, so 30 becomes 30000.
        mRefreshRate = 1000 * preferences.getInt(getString(R.string.preference_tv_refresh_rate), 30);

        // The adapter starts with an empty list, and null is passed as its third argument until
        // the first response arrives.
        mTvAdapter = new TvLiveAdapter(mContext, new ArrayList<>(), null, this);
        recyclerView.setAdapter(mTvAdapter);
    }

    @Override
    protected void refresh() {
        // The request is made for the category in the id field.
        Call<TVResponse> call = ApiManager.getInstance().getRougeFMService().getTV(id);
        call.enqueue(new Callback<TVResponse>() {
            @Override
            public void onResponse(Call<TVResponse> call, Response<TVResponse> response) {
                swipeRefreshLayout.setRefreshing(false);
                // A successful reply with a null history is handled like an error reply: the
                // current list stays, and the empty view shows only when the adapter is empty.
                if (response.isSuccessful() && response.body().getHistory() != null) {
                    tvTitle = response.body().getTitle();
                    List<TvHistory> historyList = response.body().getHistory();

                    // Make history modifiable
                    ArrayList<TvHistory> history = new ArrayList<>(historyList);
                    TVResponse.Tv tv = response.body().getTv();

                    // Add current program if history is empty
                    if (history.isEmpty()) {
                        // When the history is empty, one entry built from the channel title,
                        // streaming URL and cover stands in for the current program, so the list
                        // gets at least one row from the history.
                        TvHistory currentProgram = new TvHistory();
                        currentProgram.setTitle(tvTitle);
                        currentProgram.setUrl(tv.getUrlStreaming());
                        currentProgram.setUrlCover(tv.getUrlCover());
                        history.add(currentProgram);
                    }

                    // Both the history and the channel go to the adapter, and the count check
                    // below uses the item count the adapter derives from them.
                    mTvAdapter.setData(history, tv);

                    if (mTvAdapter.getItemCount() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        // The text is set each time the empty view is shown, in all three
                        // branches.
                        emptyView.setText(R.string.emptyText_tv);

                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                } else if (mTvAdapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.emptyText_tv);
                }
            }

            @Override
            public void onFailure(Call<TVResponse> call, Throwable t) {
                swipeRefreshLayout.setRefreshing(false);
                t.printStackTrace();
                if (mTvAdapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.emptyText_tv);
                }
            }
        });
    }
}
