/*
 * Hosts the two TV tabs, live and replays, in a ViewPager driven by a pair of radio buttons, and
 * keeps the buttons, the pager and the analytics screen views in step. The pager adapter creates
 * the child pages and records them by position in a sparse array. A tap on the button of the page
 * already showing can then ask that page to scroll to its top. The live page's category comes from
 * stored preferences. An optional redirection URI in the arguments picks the starting tab, but
 * only on first creation.
 */
package com.dalsanex.rougefm.fragment.tv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.fragment.MoveToTopFragment;

public class TvParentFragment extends Fragment implements View.OnClickListener {

    /**
     * Map from position to page, filled by getItem. An entry is missing until the pager has
     * created that page, which is why onClick checks for null.
     */
    private SparseArray<MoveToTopFragment> fragments = new SparseArray<>();
    private ViewPager pager;
    /**
     * Live TV category read from preferences. It is -1 when no value is stored.
     */
    private Integer mLiveTvCat;

    public TvParentFragment() {
        // Required empty public constructor
    }

    /**
     * With a null URI no arguments bundle is set, so getArguments returns null and onViewCreated
     * takes its default path.
     */
    public static TvParentFragment newInstance(String uri) {
        TvParentFragment fragment = new TvParentFragment();
        Bundle args = new Bundle();
        if (uri != null) {
            args.putString("redirection", uri);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        final int position = pager.getCurrentItem();
        int clickedPosition;
        // The replays button maps to position 1. The live button and any other view id map to
        // position 0.
        switch (v.getId()) {
            case R.id.btn_tv_replays:
                clickedPosition = 1;
                break;

            case R.id.btn_tv_live:
                clickedPosition = 0;
                break;

            default:
                clickedPosition = 0;
        }

        // Tapping the tab already shown scrolls that page to its top. Tapping the other tab logs a
        // segment event and switches pages, and onPageSelected then checks the button and logs the
        // screen view.
        if (position == clickedPosition) {
            MoveToTopFragment fragment = fragments.get(clickedPosition);
            if (fragment != null) {
                fragment.moveToTop();
            }
        } else {
            FManager.Companion.getInstance().sendEvent(clickedPosition == 0 ? "segment_tv_live" : "segment_replays", null);
            pager.setCurrentItem(clickedPosition);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tv_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences preferences = view.getContext()
                .getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);

        RadioButton btn_tv_live = (RadioButton) view.findViewById(R.id.btn_tv_live);
        RadioButton btn_tv_replays = (RadioButton) view.findViewById(R.id.btn_tv_replays);
        btn_tv_live.setOnClickListener(this);
        btn_tv_replays.setOnClickListener(this);

        mLiveTvCat = preferences.getInt(getString(R.string.preference_live_tv_cat), -1);

        pager = (ViewPager) view.findViewById(R.id.fragment_container);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    // mLiveTvCat is read when the page is created, which is after onViewCreated
                    // has set it. autoPlay is always false here.
                    TvLiveFragment fragment = TvLiveFragment.newInstance(mLiveTvCat, false);
                    fragments.put(0, fragment);
                    return fragment;
                } else {
                    TvReplaysFragment fragment = TvReplaysFragment.newInstance();
                    fragments.put(1, fragment);
                    return fragment;
                }
            }

            @Override
            public int getCount() {
                // There are always two pages: 0 is live and 1 is replays.
                return 2;
            }
        });
        final RadioGroup radiogroup = (RadioGroup) view.findViewById(R.id.rdgrp_tv);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio buttons in step when the user swipes between pages, as well as
                // when the page is changed in code.
                radiogroup.check(position == 0 ? R.id.btn_tv_live : R.id.btn_tv_replays);
                FManager.Companion.getInstance().sendView(getActivity(), position == 0 ? "tv_live" : "tv_replay", TvParentFragment.class.getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Checked on save instance state
        if (savedInstanceState == null && getArguments() != null && getArguments().getString("redirection") != null) {
            if (getArguments().getString("redirection")
                    .contentEquals("rouge://rouge_tv_live")) {
                pager.setCurrentItem(0);
                FManager.Companion.getInstance().sendView(getActivity(), "tv_live", TvParentFragment.class.getName());
            } else {
                pager.setCurrentItem(1);
            }
        } else {
            // On recreation, or when there is no redirection, logs the screen view for whichever
            // page the pager reports as current.
            FManager.Companion.getInstance().sendView(getActivity(), pager.getCurrentItem() == 0 ? "tv_live" : "tv_replay", TvParentFragment.class.getName());
        }
    }
}
