/*
 * Mutable holder pairing one FMPin with one FMPolygon from Utils. Unlike the response classes, it
 * has no JSON annotations and is filled through its constructor or setters.
 */
package com.dalsanex.rougefm.ws.response;

import com.dalsanex.rougefm.utils.Utils.FMPin;
import com.dalsanex.rougefm.utils.Utils.FMPolygon;

public class MapInformations {

    private FMPin fmPins;
    private FMPolygon fmPolygons;

    public MapInformations(FMPin fmPins, FMPolygon fmPolygons) {
        this.fmPins = fmPins;
        this.fmPolygons = fmPolygons;
    }

    public FMPin getFmPins() {
        return fmPins;
    }

    public FMPolygon getFmPolygons() {
        return fmPolygons;
    }

    public void setFmPins(FMPin fmPins) {
        this.fmPins = fmPins;
    }

    public void setFmPolygons(FMPolygon fmPolygons) {
        this.fmPolygons = fmPolygons;
    }
}
