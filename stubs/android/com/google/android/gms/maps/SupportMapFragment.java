// Stand-in for Google Maps' SupportMapFragment (play-services-maps): an androidx Fragment with a plain
// view and one GoogleMap stand-in. Like the real one it calls back onMapReady only once the map is
// up: the callbacks asked for before the fragment is started are posted to the main looper from
// onStart (so they run after the activity's onStart), later ones are posted at once.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final GoogleMap map = new GoogleMap();
    private boolean started;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        postPending();
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (started) {
            postPending();
        }
    }

    private void postPending() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
                pending.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
