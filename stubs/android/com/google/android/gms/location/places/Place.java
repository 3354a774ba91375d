// Stand-in for the legacy Google Places API's Place (play-services-places): a found place, here only
// its coordinates.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    LatLng getLatLng();
}
