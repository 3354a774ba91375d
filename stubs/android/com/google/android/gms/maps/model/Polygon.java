// Stand-in for Google Maps' Polygon (play-services-maps): a shape on a GoogleMap stand-in, with its
// points and colours.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

    private final List<Polygon> shownOn;
    private final List<LatLng> points;
    private final int fillColor;
    private final int strokeColor;

    /**
     * Made by GoogleMap.addPolygon; shownOn is the map's live polygon list, which remove() leaves.
     */
    public Polygon(List<Polygon> shownOn, PolygonOptions options) {
        this.shownOn = shownOn;
        this.points = new ArrayList<>(options.getPoints());
        this.fillColor = options.getFillColor();
        this.strokeColor = options.getStrokeColor();
    }

    /** A copy of the outline. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void remove() {
        shownOn.remove(this);
    }
}
