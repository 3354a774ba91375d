/*
 * Main screen with five bottom tabs, each placing its fragment in one container under a matching
 * header logo. An incoming url_redirect extra chooses the starting tab and is handed to the first
 * fragment created, then cleared. While no GPS preference is saved, a welcome overlay leads to a
 * location permission request. The answer is saved so the overlay does not return, and a grant is
 * also posted on the event bus.
 */
package com.dalsanex.rougefm.activity;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.analytics.FManager;
import com.dalsanex.rougefm.fragment.games.GamesFragment;
import com.dalsanex.rougefm.fragment.more.MoreFragment;
import com.dalsanex.rougefm.fragment.radio.RadioParentFragment;
import com.dalsanex.rougefm.fragment.tv.TvParentFragment;
import com.dalsanex.rougefm.fragment.web.WebParentFragment;
import com.dalsanex.rougefm.service.HasPermissionEvent;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.greenrobot.eventbus.EventBus;

public class HomeActivity extends BaseActivity {
    private SharedPreferences prefs;
    private PublisherInterstitialAd mPublisherInterstitialAd;
    public static final String URL_REDIRECT = "url_redirect";
    /**
     * Pending redirect for the next tab fragment created; set only in onCreate and cleared once a
     * new fragment receives it.
     */
    private String mShouldRedirect;

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each case logs an analytics event, swaps the header logo, then puts the tab's
            // fragment in the container.
            ImageView headerImage = (ImageView) findViewById(R.id.toolbar_header);
            switch (item.getItemId()) {
                case R.id.navigation_radio:
                    FManager.Companion.getInstance().sendEvent("tab_bar_radios", null);

                    headerImage.setImageResource(R.drawable.header_logorougefm);

                    // A fragment already registered under the tab's tag is reused and gets no
                    // redirect; only a new one receives mShouldRedirect, which is then cleared so
                    // later tabs start plain. Returning true marks the item selected.
                    Fragment frag = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_RADIO");
                    if (frag != null) {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, frag);
                        fragmentTransaction.commit();
                    } else {
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, RadioParentFragment.newInstance(mShouldRedirect), "TAG_FRAGMENT_RADIO");
                        fragmentTransaction.commit();
                        mShouldRedirect = null;
                    }

                    return true;
                case R.id.navigation_tv:
                    FManager.Companion.getInstance().sendEvent("tab_bar_tvs", null);

                    headerImage.setImageResource(R.drawable.header_logorougetv);

                    Fragment frag1 = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_TV");
                    if (frag1 != null) {
                        FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction1.replace(R.id.fragment_container, frag1);
                        fragmentTransaction1.commit();
                    } else {
                        FragmentTransaction fragmentTransaction1 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction1.replace(R.id.fragment_container, TvParentFragment.newInstance(mShouldRedirect), "TAG_FRAGMENT_TV");
                        fragmentTransaction1.commit();
                        mShouldRedirect = null;
                    }
                    return true;
                case R.id.navigation_webradios:
                    FManager.Companion.getInstance().sendEvent("tab_bar_webs", null);

                    headerImage.setImageResource(R.drawable.header_logoweb);

                    Fragment frag4 = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_WEB");
                    if (frag4 != null) {
                        FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction2.replace(R.id.fragment_container, frag4);
                        fragmentTransaction2.commit();
                    } else {
                        FragmentTransaction fragmentTransaction2 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction2.replace(R.id.fragment_container, WebParentFragment.newInstance(mShouldRedirect), "TAG_FRAGMENT_WEB");
                        fragmentTransaction2.commit();
                        mShouldRedirect = null;
                    }
                    return true;
                case R.id.navigation_games:
                    FManager.Companion.getInstance().sendEvent("tab_bar_mgs", null);

                    headerImage.setImageResource(R.drawable.header_logojeux);

                    Fragment frag2 = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_GAMES");
                    if (frag2 != null) {
                        FragmentTransaction fragmentTransaction3 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction3.replace(R.id.fragment_container, frag2);
                        fragmentTransaction3.commit();
                    } else {
                        FragmentTransaction fragmentTransaction3 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction3.replace(R.id.fragment_container, GamesFragment.newInstance(mShouldRedirect), "TAG_FRAGMENT_GAMES");
                        fragmentTransaction3.commit();
                        mShouldRedirect = null;
                    }
                    return true;
                case R.id.navigation_others:
                    FManager.Companion.getInstance().sendEvent("tab_bar_plus", null);

                    headerImage.setImageResource(R.drawable.header_logoplus);

                    Fragment frag3 = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_MORE");
                    if (frag3 != null) {
                        FragmentTransaction fragmentTransaction4 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction4.replace(R.id.fragment_container, frag3);
                        fragmentTransaction4.commit();
                    } else {
                        FragmentTransaction fragmentTransaction4 = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction4.replace(R.id.fragment_container, MoreFragment.newInstance(mShouldRedirect), "TAG_FRAGMENT_MORE");
                        fragmentTransaction4.commit();
                        mShouldRedirect = null;
                    }
                    return true;
            }
            // Unknown item ids leave the selection unchanged.
            return false;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Empty title so only the header image shows in the toolbar.
        getSupportActionBar().setTitle("");
        ((ImageView) findViewById(R.id.toolbar_header)).setImageResource(R.drawable.header_logorougefm);

        BottomNavigationViewEx navView = (BottomNavigationViewEx) findViewById(R.id.navigation);

        navView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        navView.enableAnimation(false);
        navView.enableShiftingMode(false);
        navView.setItemIconTintList(getResources().getColorStateList(R.color.navigationview_color));

        // App should redirect to a section ?
        if (savedInstanceState == null && getIntent().getExtras() != null && getIntent().getExtras().getString(URL_REDIRECT) != null) {
            mShouldRedirect = getIntent().getExtras().getString(URL_REDIRECT);

            // Several redirect values map to the same number. Unknown values fall back to the same
            // number as Rouge FM Live, with mShouldRedirect cleared so that fragment opens on live.
            switch (mShouldRedirect) {
                case "rouge://rouge_fm_live":
                case "rouge://podcasts_audio":
                    navView.setCurrentItem(0);
                    break;
                case "rouge://rouge_tv_live":
                case "rouge://replays_tv":
                    navView.setCurrentItem(1);
                    break;
                case "rouge://webradios":
                case "rouge://webtv":
                    navView.setCurrentItem(2);
                    break;
                case "rouge://jeux":
                    navView.setCurrentItem(3);
                    break;
                case "rouge://radio_frequences":
                    navView.setCurrentItem(4);
                    break;
                default:
                    // set Rouge FM Live by default
                    mShouldRedirect = null;
                    navView.setCurrentItem(0);
                    break;
            }

        } else {
            // set Rouge FM Live by default
            navView.setCurrentItem(0);
        }


        // Welcome popup, ask user for gps permission
        SharedPreferences sharedPref = this.getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);
        // The key's presence, not its value, gates the overlay; it is written as true or false
        // when the permission result arrives, so any answer stops it from showing again.
        if (!sharedPref.contains(getString(R.string.preference_gps))) {
            final View overlay = findViewById(R.id.welcome_overlay);
            final Button popup_button = (Button) findViewById(R.id.welcome_popup_button);


            overlay.setVisibility(View.VISIBLE);
            // The permission request waits until the overlay is dismissed; request code 1 is not
            // checked when the result comes back.
            popup_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlay.setVisibility(View.GONE);
                    // ask for read gps permission
                    ActivityCompat.requestPermissions(HomeActivity.this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            });

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Save if the user agreed to read their gps
        SharedPreferences sharedPref = this.getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);
        // An empty result array counts as a refusal.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // commit writes synchronously, so the preference is saved before the event is posted.
            sharedPref.edit().putBoolean(getString(R.string.preference_gps), true).commit();
            // Only a grant is posted on the bus; a refusal is stored with no event.
            hasPermission(Boolean.TRUE);
        } else {
            sharedPref.edit().putBoolean(getString(R.string.preference_gps), false).commit();
        }
    }

    private void hasPermission(Boolean value) {
        EventBus.getDefault().post(new HasPermissionEvent(value));
    }

    /**
     * Calls through only, so BaseActivity still registers the bus and binds the service.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
