/*
 * Shows a settings screen with a GPS switch, a notification switch, and two rows: one opens the
 * frequency map and one writes a contact email. The GPS switch is backed by a boolean in the
 * "ch.rougemusic" preferences, which tryToLocateUserAndFindFrequence on the radio screen also
 * reads. Turning it on may first need a location permission request, and the answer, handled in
 * onRequestPermissionsResult, decides the stored value. The notification switch reads and writes
 * the push SDK's enabled flag directly. Every switch change and row tap is also reported as an
 * analytics event.
 */
package com.dalsanex.rougefm.fragment.more;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.dalsanex.hcnxbase.HCNXBase;
import com.dalsanex.rougefm.R;
import com.dalsanex.rougefm.activity.MapsActivity;
import com.dalsanex.rougefm.analytics.FManager;

import push.sdk.core.PushManager;

import java.util.HashMap;

public class MoreFragment extends Fragment implements View.OnClickListener {
    /**
     * Handle on the shared preferences file, opened in onViewCreated. onRequestPermissionsResult
     * writes through it, so it must be set before a permission answer can arrive.
     */
    private SharedPreferences sharedPref;
    private Context mContext;
    /**
     * Kept as a field so that a refused permission can turn the switch back off later.
     */
    private SwitchCompat gpsSwitch;
    private SwitchCompat notificationSwitch;

    public MoreFragment() {
    }

    /**
     * Arguments are attached only when a redirection is given, so getArguments() stays null
     * otherwise, which onViewCreated checks before reading it.
     */
    public static MoreFragment newInstance(String redirection) {
        MoreFragment fragment = new MoreFragment();
        Bundle args = new Bundle();
        if (redirection != null) {
            args.putString("redirection", redirection);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = view.getContext();

        // Runs only on first creation: after a configuration change savedInstanceState is
        // non-null, so the map is not opened a second time.
        if (savedInstanceState == null && getArguments() != null) {
            if (getArguments().getString("redirection") != null) {
                startActivity(new Intent(getActivity(), MapsActivity.class));
            }
        }

        sharedPref = mContext.getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);

        gpsSwitch = view.findViewById(R.id.more_switch_gps);
        notificationSwitch = view.findViewById(R.id.more_switch_notification);

        // Both switches get their starting state before any listener is attached below, so these
        // setChecked calls send no analytics event and write nothing.
        gpsSwitch.setChecked(sharedPref.getBoolean(getString(R.string.preference_gps), false));
        notificationSwitch.setChecked(PushManager.getInstance().getApi().isPushEnabled());

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HashMap<String, String> param = new HashMap<>();
                param.put("etat", (isChecked ? "on" : "off"));
                FManager.Companion.getInstance().sendEvent("notifications", param);
                PushManager.getInstance().getApi().setPushEnabled(isChecked);
            }
        });

        gpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HashMap<String, String> param = new HashMap<>();
                param.put("etat", (isChecked ? "on" : "off"));
                FManager.Companion.getInstance().sendEvent("gps", param);

                if (isChecked) {
                    // Asks for fine location with request code 1. The preference stays as it was
                    // until onRequestPermissionsResult stores the answer.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    } else {
                        // commit() writes synchronously, so the value is persisted before this
                        // handler returns.
                        sharedPref.edit().putBoolean(getString(R.string.preference_gps), true).commit();
                    }
                } else {
                    sharedPref.edit().putBoolean(getString(R.string.preference_gps), false).commit();
                }
            }
        });


        // Both rows go to onClick, which tells them apart by view id.
        RelativeLayout frequenceMap = view.findViewById(R.id.more_layout_frequences);
        frequenceMap.setOnClickListener(this);

        RelativeLayout contact = view.findViewById(R.id.more_layout_contact);
        contact.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.more_layout_contact:
                FManager.Companion.getInstance().sendEvent("nous_contacter", null);
                // The contact address comes from the stored email preference and is used both as
                // the mailto: data and as EXTRA_EMAIL.
                SharedPreferences sharedPref = view.getContext().getSharedPreferences("ch.rougemusic", Context.MODE_PRIVATE);
                String rougeEmail = sharedPref.getString(getString(R.string.preference_email), null);

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("message/rfc822");

                intent.setData(Uri.parse("mailto:" + rougeEmail));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{rougeEmail});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
                // Fills the body template with, in order, a fixed number, the Android release, the
                // id from HCNXBase.getHnId and the device model.
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.contact, 20180251, Build.VERSION.RELEASE, HCNXBase.getHnId(mContext), Build.MODEL));

                // The email activity is started only when some app can handle the intent;
                // otherwise the tap ends after the analytics event.
                if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                    startActivity(intent);
                }
                break;
            case R.id.more_layout_frequences:
                FManager.Companion.getInstance().sendEvent("frequences_bouton", null);
                startActivity(new Intent(view.getContext(), MapsActivity.class));
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked. An empty grantResults, as when the dialog is dismissed,
        // counts as a refusal.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sharedPref.edit().putBoolean(getString(R.string.preference_gps), true).commit();
        } else {
            // Unchecking fires the GPS listener, which logs an "off" event and stores false before
            // the next line stores false again.
            gpsSwitch.setChecked(false);
            sharedPref.edit().putBoolean(getString(R.string.preference_gps), false).commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view on every resume, not just the first time the view is created.
        FManager.Companion.getInstance().sendView(getActivity(), "plus", MoreFragment.class.getName());
    }
}
