// Stand-in for Google Maps' Marker (play-services-maps): a pin on a GoogleMap stand-in, with its
// info-window state.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import java.util.List;

public final class Marker {

    private final GoogleMap map;
    private final List<Marker> shownOn;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private boolean infoWindowShown;
    private View infoWindow;

    /**
     * Made by GoogleMap.addMarker; shownOn is the map's live marker list, which remove() leaves.
     */
    public Marker(GoogleMap map, List<Marker> shownOn, MarkerOptions options) {
        this.map = map;
        this.shownOn = shownOn;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Shows this marker's info window and hides any other one on the map. The view comes from the
     * map's InfoWindowAdapter (getInfoWindow, else getInfoContents), as a map asks it when it draws
     * the window; see getInfoWindowView.
     */
    public void showInfoWindow() {
        for (Marker other : shownOn) {
            if (other != this) {
                other.hideInfoWindow();
            }
        }
        infoWindowShown = true;
        infoWindow = null;
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null) {
            infoWindow = adapter.getInfoWindow(this);
            if (infoWindow == null) {
                infoWindow = adapter.getInfoContents(this);
            }
        }
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindow = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** Stand-in only: the adapter's view for the shown info window, or null. */
    public View getInfoWindowView() {
        return infoWindow;
    }

    public void remove() {
        hideInfoWindow();
        shownOn.remove(this);
    }
}
