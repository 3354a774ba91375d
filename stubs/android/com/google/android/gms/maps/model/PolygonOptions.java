// Stand-in for Google Maps' PolygonOptions (play-services-maps): what GoogleMap.addPolygon draws.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions {

    private final List<LatLng> points = new ArrayList<>();
    private int fillColor;
    /**
     * Starts at 0, fully transparent, in this stub, whereas Google Maps' PolygonOptions starts the
     * stroke black.
     */
    private int strokeColor;

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    /** Drawing only: not kept. */
    public PolygonOptions geodesic(boolean geodesic) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    /** Drawing only: not kept. */
    public PolygonOptions strokeWidth(float width) {
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }
}
