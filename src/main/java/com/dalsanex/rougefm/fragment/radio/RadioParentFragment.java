/*
 * Hosts two pages in a ViewPager, kept in step with a two-button radio group. One page is the live
 * station, a RadioLiveFragment for the stored live category with auto-play off; the other is the
 * podcasts list. Button taps go through selectPage, which either switches pages or, if the tapped
 * page is already showing, asks that page to scroll to the top. Swipes work the other way and
 * check the matching button. Each page shown is reported as an analytics screen view, and on first
 * creation a redirection argument picks the starting page.
 */
package com.dalsanex.rougefm.fragment.radio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.fragment.MoveToTopFragment;

public class RadioParentFragment extends Fragment implements View.OnClickListener {
    //variables
    private Integer mLiveRadioCat;
    private ViewPager pager;

    /**
     * Filled by getItem as pages are created. FragmentPagerAdapter skips getItem for fragments it
     * restores itself, so an entry can be missing, and selectPage checks for null.
     */
    private SparseArray<MoveToTopFragment> fragments = new SparseArray<>();

    public RadioParentFragment() {
    }

    public static RadioParentFragment newInstance(String redirection) {
        RadioParentFragment fragment = new RadioParentFragment();
        Bundle args = new Bundle();
        if (redirection != null) {
            args.putString("redirection", redirection);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public android.view.View onCreateView(@NonNull android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_radio_parent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final RadioButton btnRadioLive = view.findViewById(R.id.btn_radio_live);
        final RadioButton btnRadioPodcasts = view.findViewById(R.id.btn_radio_podcasts);

        btnRadioLive.setOnClickListener(this);
        btnRadioPodcasts.setOnClickListener(this);

        SharedPreferences sharedPref = view.getContext().getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);
        mLiveRadioCat = sharedPref.getInt(getString(R.string.preference_live_radio_cat), -1);

        pager = view.findViewById(R.id.fragment_container);

        // Pages are added through the child fragment manager, so they follow this fragment's
        // lifecycle.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                // The two pages match positions 0 (live) and 1 (podcasts) used by the buttons, the
                // listener and the redirection.
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    RadioLiveFragment fragment = RadioLiveFragment.newInstance(mLiveRadioCat, false);
                    fragments.put(0, fragment);
                    return fragment;
                } else {
                    RadioPodcastsFragment fragment = RadioPodcastsFragment.newInstance();
                    fragments.put(1, fragment);
                    return fragment;
                }
            }
        });

        final RadioGroup rdgrp = view.findViewById(R.id.rdgrp_radio);

        // ViewPager calls onPageSelected only when the page actually changes. It keeps the button
        // group in step with swipes and reports the newly shown screen.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                rdgrp.check(position == 0 ? R.id.btn_radio_live : R.id.btn_radio_podcasts);
                FManager.Companion.getInstance().sendView(getActivity(), position == 0 ? "radio_live" : "podcasts_liste", RadioParentFragment.class.getName());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (savedInstanceState == null && getArguments() != null && getArguments().getString("redirection") != null) {
            // On a fresh pager, setCurrentItem(0) is no change and fires no onPageSelected, so the
            // live view is reported here. Any other redirection moves to page 1, which fires
            // onPageSelected and reports "podcasts_liste".
            if (getArguments().getString("redirection").contentEquals("rouge://rouge_fm_live")) {
                pager.setCurrentItem(0);
                FManager.Companion.getInstance().sendView(getActivity(), "radio_live", RadioParentFragment.class.getName());
            } else {
                pager.setCurrentItem(1);
            }
        } else {
            // With no redirection, or after recreation, no page change happens, so the current
            // page's view is reported directly.
            FManager.Companion.getInstance().sendView(getActivity(), pager.getCurrentItem() == 0 ? "radio_live" : "podcasts_liste", RadioParentFragment.class.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_radio_podcasts:
                selectPage(1);
                break;
            case R.id.btn_radio_live:
                selectPage(0);
                break;
        }
    }

    /**
     * Example: with podcasts showing, tapping the podcasts button calls that page's moveToTop.
     * Tapping live instead logs "segment_radio_live", and setCurrentItem(0) fires onPageSelected.
     */
    private void selectPage(int position) {
        final int currentPosition = pager.getCurrentItem();
        if (currentPosition == position) {
            MoveToTopFragment fragment = fragments.get(position);
            if (fragment != null) {
                fragment.moveToTop();
            }
        } else {
            FManager.Companion.getInstance().sendEvent(position == 0 ? "segment_radio_live" : "segment_podcasts", null);
            pager.setCurrentItem(position);
        }
    }

}
