/*
 * Hosts a two-page ViewPager, with web radios at position 0 and web TV at position 1, switched by
 * two radio buttons in a RadioGroup. Button taps and page swipes both end in onPageSelected, which
 * keeps the checked button in step with the page and logs a screen view. Tapping the button of the
 * page already shown asks that page's MoveToTopFragment to scroll back to its top instead; the
 * fragment is looked up in fragments, where the adapter stores each page it builds. An optional
 * redirection argument picks the opening page on first creation.
 */
package com.dalsanex.rougefm.fragment.web;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.fragment.MoveToTopFragment;

public class WebParentFragment extends Fragment implements View.OnClickListener {

    private ViewPager pager;
    /**
     * Maps a page index to the fragment the adapter built for it. It is filled only in getItem, so
     * a page the pager has not built through this adapter has no entry.
     */
    private SparseArray<MoveToTopFragment> fragments = new SparseArray<>();

    /**
     * Arguments are attached only for a non-null redirection, so with null getArguments() stays
     * null and onViewCreated falls through to logging the current page.
     */
    public static WebParentFragment newInstance(String redirection) {

        WebParentFragment fragment = new WebParentFragment();

        Bundle arg = new Bundle();
        if (redirection != null) {
            arg.putString("redirection", redirection);
            fragment.setArguments(arg);
        }

        return fragment;
    }

    @Override
    public void onClick(View v) {

        int currentPageItem = pager.getCurrentItem();
        // Any clicked view other than the TV button counts as the radios page, index 0.
        int index = 0;

        switch (v.getId()) {

            case R.id.btn_web_tv:
                index = 1;
                break;
        }

        // Tapping the tab already shown scrolls that page up. For example, on page 1 a tap on the
        // TV button calls moveToTop on fragments.get(1), while a tap on the radios button logs
        // segment_webradios and moves to page 0.
        if (currentPageItem == index) {

            MoveToTopFragment fragment = fragments.get(index);

            // This is null when the page was not built through getItem, and then the tap does
            // nothing.
            if (fragment != null) {
                fragment.moveToTop();
            }

        } else {

            FManager.Companion.getInstance().sendEvent(index == 0 ? "segment_webradios" : "segment_webtvs", null);
            // The page change then reaches onPageSelected, which checks the button and logs the
            // view.
            pager.setCurrentItem(index);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_parent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RadioButton rdButtonRadios = (RadioButton) view.findViewById(R.id.btn_web_radios);
        final RadioButton rdButtonTv = (RadioButton) view.findViewById(R.id.btn_web_tv);

        rdButtonRadios.setOnClickListener(this);
        rdButtonTv.setOnClickListener(this);

        pager = (ViewPager) view.findViewById(R.id.fragment_container);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {

                // Position 0 is radios and any other position is TV, matching the indexes that
                // onClick and onPageSelected use.
                if (position == 0) {
                    WebRadiosFragment fragment = WebRadiosFragment.newInstance();
                    fragments.put(0, fragment);
                    return fragment;

                } else {
                    WebTVFragment fragment = WebTVFragment.newInstance();
                    fragments.put(1, fragment);
                    return fragment;
                }
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        final RadioGroup radiogroup = (RadioGroup) view.findViewById(R.id.rdgrp_web);

        // Registered before the redirection below, so that a setCurrentItem there is reported and
        // logged like a page change by the user.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                radiogroup.check(position == 0 ? R.id.btn_web_radios : R.id.btn_web_tv);

                FManager.Companion.getInstance().sendView(WebParentFragment.this.getActivity(), position == 0 ? "webradios_liste" : "webtvs_liste", WebParentFragment.class
                        .getName());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if (savedInstanceState == null && getArguments() != null && getArguments().getString("redirection") != null) {

            String redirection = getArguments().getString("redirection");

            // Only this exact value opens radios; any other non-null redirection opens the TV
            // page.
            if (redirection.contentEquals("rouge://webradios")) {

                // Logged here because page 0 is already current, so setCurrentItem(0) is not a
                // page change and does not reach onPageSelected.
                FManager.Companion.getInstance().sendView(WebParentFragment.this.getActivity(), "webradios_liste", WebParentFragment.class
                        .getName());

                pager.setCurrentItem(0);

            } else {
                pager.setCurrentItem(1);
            }

        } else {

            // On a recreated view or without a redirection, the view is logged once for whichever
            // page is current at this point.
            FManager.Companion.getInstance().sendView(WebParentFragment.this.getActivity(), pager.getCurrentItem() == 0 ? "webradios_liste" : "webtvs_liste", WebParentFragment.class
                    .getName());
        }
    }
}
