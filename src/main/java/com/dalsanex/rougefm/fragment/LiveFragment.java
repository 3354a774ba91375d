/*
 * Base for screens that reload a list on a schedule. It inflates a shared layout, sets up the
 * RecyclerView with a divider and a pull-to-refresh handler, and runs the subclass's refresh on
 * the UI thread from a Timer. The lifecycle drives the timer: onResume starts it, onPause cancels
 * it, and a swipe restarts it so refresh runs at once. Subclasses must set mRefreshRate to a
 * positive value before onResume, since it is unboxed as the timer period.
 */
package com.dalsanex.rougefm.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.utils.SwipeRefreshLayoutWithEmpty;

import java.util.Timer;
import java.util.TimerTask;

public abstract class LiveFragment extends MoveToTopFragment {
    protected Context mContext;

    protected SwipeRefreshLayoutWithEmpty swipeRefreshLayout;
    protected Timer mTimer;
    protected Integer mRefreshRate;
    protected Integer id;
    protected TextView emptyView;

    abstract protected void refresh();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_radio_live, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        timerMethod();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling stops the periodic refreshes while the fragment is paused; onResume starts
        // them again. purge drops the cancelled tasks.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            // Cleared so that timerMethod does not cancel the same timer a second time.
            mTimer = null;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = view.getContext();

        // Requires arguments to be set; a missing id key yields 0.
        id = getArguments().getInt("id");

        // Assigning the inherited field lets moveToTop scroll this list.
        recyclerView = view.findViewById(R.id.rv_live);
        emptyView = view.findViewById(R.id.empty);
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                timerMethod();
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mContext, llm.getOrientation());
        dividerItemDecoration.setDrawable(mContext.getResources().getDrawable(R.drawable.color_separator));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(llm);

        // Shows the spinner before the first refresh runs.
        swipeRefreshLayout.setRefreshing(true);
    }

    // Restarts the periodic refresh, running it immediately and then every mRefreshRate ms
    void timerMethod() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
        }
        // A cancelled Timer cannot schedule again, so a fresh one is created each time.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's background thread; refresh is posted to the UI
                // thread and skipped when the fragment is no longer attached to an activity.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            }
        }, 0,
                mRefreshRate);
    }
}
